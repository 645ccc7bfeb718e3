/*
 * Shows the settings preference screen and reacts when three checkbox preferences change. On API
 * levels above 10 it loads one preference layout. At 10 or below it loads a layout with an extra
 * volume-link checkbox, whose state copies the system setting "notifications_use_ring_volume" and
 * is written back through the shared listener. One listener object serves every watched checkbox
 * and tells them apart by key. Half a second after creation it stops TranslateService, and the
 * back key starts MainActivity and finishes this screen.
 */
package bravatro.sonic.setting;

import bravatro.sonic.Constants;
import bravatro.sonic.R;
import bravatro.sonic.database.Dao;
import bravatro.sonic.main.MainActivity;
import bravatro.sonic.receiver.TranslateService;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.view.KeyEvent;

/**
 *
 * 設定画面
 *
 */
public class SettingActivity extends PreferenceActivity implements Constants.NotificationNo {

	/**
	 * Posted from onCreate with a 500 ms delay, and stops TranslateService through this activity's
	 * context.
	 */
	private final Runnable serviceStop = new Runnable() {
		@Override
		public void run() {
			//サービス停止
			Intent intentService = new Intent(SettingActivity.this, TranslateService.class);
			stopService(intentService);
		}
	};

	/**
	 *
	 * activity生成時
	 *
	 */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.setting);

        // SDK_INT above 10 means API 11 or later; that layout is not searched for the volume-link
        // checkbox, so that branch only runs on older levels.
        if(Build.VERSION.SDK_INT > 10) {

            addPreferencesFromResource(R.layout.preference);

        } else {

            boolean isEnable;
	    	addPreferencesFromResource(R.layout.preference_volume_link);
	    	// Reads with default 0, so a missing setting shows the box unchecked; only the value 1
	    	// shows it checked.
	    	if(Settings.System.getInt(getContentResolver(), "notifications_use_ring_volume", 0) == 1) {
	    		//有効
	    		isEnable = true;
	    	} else {
	    		//無効
	    		isEnable = false;
	    	}
	    	final CheckBoxPreference cbpVolumeLink = (CheckBoxPreference) findPreference(getString(R.string.pref_volume_link_enable));
	        cbpVolumeLink.setChecked(isEnable);
	        // The listener field is assigned by an instance initializer during construction, so it
	        // is already set here even though it is declared further down.
	        cbpVolumeLink.setOnPreferenceChangeListener(onPreferenceChangeListener);
        }

        //AutoNotificationSet
        final CheckBoxPreference cbpAutoNotificationSetEnable = (CheckBoxPreference) findPreference(getString(R.string.pref_auto_notification_set_enable));
        cbpAutoNotificationSetEnable.setOnPreferenceChangeListener(onPreferenceChangeListener);

        //custom
        final CheckBoxPreference cbpCustomEnable = (CheckBoxPreference) findPreference(getString(R.string.pref_custom_main));
        cbpCustomEnable.setOnPreferenceChangeListener(onPreferenceChangeListener);


        //サービス停止
        new Handler().postDelayed(serviceStop, 500);
    }

	private Preference.OnPreferenceChangeListener onPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(final Preference preference, final Object newValue) {

			// Each key is compared with a string resource, and only the first matching branch
			// runs.
			if(preference.getKey().equals(getString(R.string.pref_auto_notification_set_enable))) {
				if((Boolean) newValue) {
					//アラームセット
					new Dao(SettingActivity.this).alarmSet(true);
				} else {
					NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					// Turning the option off only cancels the NOTIFICATION_AUTO_SET notification;
					// Dao is called only when it is turned on.
					manager.cancel(NOTIFICATION_AUTO_SET);
				}
			} else if(preference.getKey().equals(getString(R.string.pref_volume_link_enable))) {
				if((Boolean) newValue) {
					Settings.System.putInt(getContentResolver(), "notifications_use_ring_volume", 1);
				} else {
					Settings.System.putInt(getContentResolver(), "notifications_use_ring_volume", 0);
				}
			} else if(preference.getKey().equals(getString(R.string.pref_custom_main))) {

				// Any change to the main custom checkbox, on or off, unchecks both the media and
				// alarm sub-options.
				CheckBoxPreference cbpCustom = (CheckBoxPreference) findPreference(getString(R.string.pref_custom_media));
				cbpCustom.setChecked(false);

				cbpCustom = (CheckBoxPreference) findPreference(getString(R.string.pref_custom_alarm));
				cbpCustom.setChecked(false);
			}

			// Returning true lets every change be stored, including changes to keys that no branch
			// matches.
			return true;
		}
	};

	/**
	* 戻るボタン
	*/
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				backToMain();
				break;
		}
		return false;
	}

	/**
	 * メインに戻る
	 */
	private void backToMain() {

		//メイン画面に遷移
		final Intent intent = new Intent(SettingActivity.this, MainActivity.class);
		// Starts a new MainActivity and then finishes this one, so the settings screen does not
		// stay on the back stack.
		startActivity(intent);

		this.finish();
	}
}
