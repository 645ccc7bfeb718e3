/*
 * Lets the user tick launcher apps and saves the choice through Dao. onResume shows a spinner that
 * cannot be cancelled and starts a thread that runs run(). That thread queries every activity
 * matching MAIN and LAUNCHER, reads each package's saved flag from Dao into mIsChecked in list
 * order, builds the adapter, and then messages listFinish. The handler attaches the adapter and
 * the click listener and dismisses the spinner. mIsChecked is shared by index between the rows,
 * the adapter and the decision button, which passes the current list and flags to Dao.
 */
package bravatro.sonic.setting;

import bravatro.sonic.R;
import bravatro.sonic.database.Dao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.List;

/**
 *
 * 通知許可アプリ一覧
 *
 */
public class SettingAppEnableActivity extends Activity implements Runnable {

	private ProgressDialog mDialogWait;
	private List<ResolveInfo> mAppList;
	private Dao mDao = new Dao(this);
	/**
	 * One flag per entry of mAppList, at the same index; replaced as a whole by onClickUncheck.
	 */
	private boolean[] mIsChecked;
	private ListView list;
	private ArrayAdapter<ResolveInfo> adapter;

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * even though the message is sent from the worker thread.
	 */
	private Handler listFinish = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			list.setAdapter(adapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
					CheckBox chk = (CheckBox) view.findViewById(R.id.check_enable);
					chk.setChecked(!chk.isChecked());
					// Flips the tapped row's checkbox and stores the new state at the same
					// position, because the adapter redraws rows from the array rather than from
					// the views.
					mIsChecked[position] = chk.isChecked();
				}
			});

			mDialogWait.dismiss();
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_app_enable_list);

	}

	/**
	 *
	 * onResume
	 *
	 */
	@Override
	protected void onResume() {

		super.onResume();

		//ProgressDialog生成
		mDialogWait = new ProgressDialog(this);
		mDialogWait.setMessage(getString(R.string.please_wait));
		mDialogWait.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Not cancelable: the buttons need the list that the query below builds.
		mDialogWait.setCancelable(false);
		mDialogWait.show();

		// Each onResume starts a new thread and rebuilds the list and flags from Dao.
		Thread thread = new Thread(this);
		thread.start();
	}

	/**
	 *
	 * スレッド処理
	 *
	 */
	public void run() {

		setupList();

		listFinish.sendEmptyMessage(0);
	}

	private void setupList() {

		list = (ListView) findViewById(R.id.list_appEnable);
		final PackageManager packageManager = this.getPackageManager();
		final Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		mAppList = packageManager.queryIntentActivities(intent, 0);
		// Sized to the query result so indexes line up; for example, 30 apps give flags 0 to 29.
		mIsChecked = new boolean[mAppList.size()];
		int i = 0;
		for (ResolveInfo ri : mAppList) {
			mIsChecked[i++] = mDao.getSettingCheckd(ri.activityInfo.applicationInfo.packageName);
		}
		adapter = new SettingAppEnableAdapter(SettingAppEnableActivity.this, R.layout.setting_app_enable_list_row, mAppList, mIsChecked);
	}

	public void onClickUncheck(final View v) {
		// A new boolean array starts all false, so every app shows unchecked once the adapter is
		// rebuilt on it.
		mIsChecked = new boolean[mAppList.size()];
		final ListView list = (ListView) findViewById(R.id.list_appEnable);
		ArrayAdapter<ResolveInfo> adapter = new SettingAppEnableAdapter(SettingAppEnableActivity.this, R.layout.setting_app_enable_list_row, mAppList, mIsChecked);
		list.setAdapter(adapter);
	}

	public void onClickDecision(final View v) {
		// deleteAll runs before insert, so what Dao receives is the whole current list paired with
		// its flags.
		mDao.deleteAll();
		mDao.insert(mAppList, mIsChecked);
		finish();
	}

	public void onClickCancel(final View v) {
		finish();
	}
}
