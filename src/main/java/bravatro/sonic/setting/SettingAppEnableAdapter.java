/*
 * Draws each launcher entry as a row with its icon, its label and a checkbox. The checkbox state
 * is read from the boolean array passed in by the owning activity. The array is kept by reference,
 * so when the activity writes to that same array, the new value shows the next time the row is
 * drawn.
 */
package bravatro.sonic.setting;

import bravatro.sonic.R;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 *
 * 通知許可アプリ一覧のアダプタ
 *
 */
public class SettingAppEnableAdapter extends ArrayAdapter<ResolveInfo> {

	private boolean mIsChecked[];
	protected LayoutInflater mInflater;
	public List<ResolveInfo> mItems;
	private PackageManager mPackageManager;

	public SettingAppEnableAdapter(final Context context, final int rowLayoutResourceId, final List<ResolveInfo> appList, final boolean[] isChecked) {
		super(context, rowLayoutResourceId, appList);
		mIsChecked = isChecked;
		mPackageManager = context.getPackageManager();
		mItems = appList;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {

		View row = convertView;
		// Reuses a recycled row when one is given. Otherwise it inflates
		// setting_app_enable_list_row with no parent; the constructor's layout id is passed only
		// to the superclass.
		if(row == null) row = mInflater.inflate(R.layout.setting_app_enable_list_row, null);

		final ResolveInfo item = mItems.get(position);

		ImageView imgIcon = (ImageView) row.findViewById(R.id.img_icon);
		// The icon and label are loaded through PackageManager on every getView call.
		Drawable icon = item.loadIcon(mPackageManager);
		imgIcon.setImageDrawable(icon);

		TextView txtTitle = (TextView) row.findViewById(R.id.txt_title);
		CharSequence label = item.loadLabel(mPackageManager);
		txtTitle.setText(label);

		CheckBox chkEnable = (CheckBox) row.findViewById(R.id.check_enable);
		// The position indexes both mItems and mIsChecked, so the array must be at least as long
		// as the list.
		chkEnable.setChecked(mIsChecked[position]);

		return row;
	}
}
