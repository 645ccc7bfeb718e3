/*
 * Binds each AutoMannerDto to a row with an enable toggle and time, mode and weekday texts. Toggle
 * presses write into the DTOs of mItems, which AutoMannerListActivity reads back to save.
 */
package bravatro.sonic.automanner;

import bravatro.sonic.R;
import bravatro.sonic.database.AutoMannerDto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.List;

public class AutoMannerListAdapter extends ArrayAdapter<AutoMannerDto> {
	/**
	 * Public and the very list passed to the constructor, so the activity sees toggle changes
	 * without a copy.
	 */
	public List<AutoMannerDto> mItems;

	protected LayoutInflater mInflater;
	private Context mContext;

	public AutoMannerListAdapter(Context context, int textViewResourceId, List<AutoMannerDto> objects) {
		super(context, textViewResourceId, objects);
		mItems = objects;
		this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		}

    @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
    	View view = convertView;
        if (view == null) {
            view = this.mInflater.inflate(R.layout.auto_manner_list_row, null);
        }

		ToggleButton tglEnable = (ToggleButton)view.findViewById(R.id.tgl_autoEnable);
		// The listener is attached before setChecked because a recycled row still holds the
		// previous position's listener; swapped, setChecked would write this row's state into
		// another entry.
		tglEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mItems.get(position).isEnable = isChecked;
				mItems.set(position, mItems.get(position));
			}
		});
		tglEnable.setChecked(mItems.get(position).isEnable);

        ((TextView)view.findViewById(R.id.txt_time)).setText(mItems.get(position).getStrTime());

        ((TextView) view.findViewById(R.id.txt_mode)).setText(mItems.get(position).getStrMode(mContext));

        ((TextView) view.findViewById(R.id.txt_weeks)).setText(mItems.get(position).getStrWeeks(mContext," "));

		return view;
	}
}
