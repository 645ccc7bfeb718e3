/*
 * Hosts the main screen as three tabs (normal, vibrate and silent) and sets the phone's ringer
 * mode to match the tab the user picks. The starting tab comes from the current ringer mode, and
 * miPreMode tracks the last mode applied, so volumes are saved only when leaving normal mode and
 * put back for locked streams when returning to it. While the screen is open, TranslateService is
 * stopped and its auto-action notification is cancelled. The screen closes on an incoming ring,
 * screen off, the close button or a menu choice, and finishing runs onDestroy, which starts the
 * service again.
 */
package bravatro.sonic.main;

import bravatro.sonic.Constants;
import bravatro.sonic.R;
import bravatro.sonic.automanner.AutoMannerListActivity;
import bravatro.sonic.receiver.TranslateService;
import bravatro.sonic.setting.SettingActivity;

import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;

/***************************************************************************
 * アプリ本体のオープニング画面で表示される各タブを実装するクラス
 *
 ***************************************************************************/
@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity implements Constants.Lock, Constants.Volume, Constants.NotificationNo {

	/**
	 * Tab index of the ringer mode last applied: 0 normal, 1 vibrate, 2 silent. onTabChanged reads
	 * it before overwriting it, to tell whether the move is away from normal mode.
	 */
	private int miPreMode;
	/**
	 * Screen-off receiver currently registered, or null. screenOff replaces it on each resume, and
	 * finishAppStartService and onDestroy null it after unregistering so it is not unregistered
	 * twice.
	 */
	private BroadcastReceiver mScreenOffReceiver;
	/**
	 * Kept so the phone-state listener can be removed; null means none is registered.
	 */
	private PhoneStateListener mPhoneListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		setupTab();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 0.1秒後に実行
		new Handler().postDelayed(setup, 100);

		// Registered at once on every resume, unlike the phone listener, which waits for the 0.1 s
		// delay in setup.
		screenOff();
	}

	/**
	 * 遅延実行処理実行クラス
	 */
	private final Runnable setup = new Runnable() {
		/**
         * 遅延処理を実行する
         */
		public void run() {
			// Stops the background service while this screen is open; finishing the screen starts
			// it again in onDestroy.
			Intent intentService = new Intent(MainActivity.this, TranslateService.class);
			stopService(intentService);

			NotificationManager notificationManager =
					(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			// Cancelling a notification that is not shown does nothing, so this is harmless on a
			// resume with no notification.
			notificationManager.cancel(NOTIFICATION_AUTO_ACTION);

			// Re-registers the ringing listener on every resume; phoneCall drops the listener from
			// the earlier resume first.
			phoneCall();
		}
	};

	/**
	 * タブを生成する
	 */
	private void setupTab() {
		final TabHost tabHost = getTabHost();

		// タブ0:通常
		Intent intent = new Intent().setClass(this, TabNormalActivity.class);
		// Tab ids "0" to "2" are parsed with Integer.valueOf in onTabChanged and must stay numeric
		// and match its switch cases.
		TabHost.TabSpec tabSpec = tabHost.newTabSpec("0")
				.setIndicator(View.inflate(this.getApplication(), R.layout.tab_indicator_normal, null))
				.setContent(intent);
		tabHost.addTab(tabSpec);

		// タブ1:バイブ
		intent = new Intent().setClass(this, TabMannerActivity.class);
		// The vibrate and silent tabs both show TabMannerActivity; only the indicator and the
		// ringer mode they set differ.
		tabSpec = tabHost.newTabSpec("1")
				.setIndicator(View.inflate(this.getApplication(), R.layout.tab_indicator_vibrate, null))
				.setContent(intent);
		tabHost.addTab(tabSpec);

		// タブ2:サイレント
		intent = new Intent().setClass(this, TabMannerActivity.class);
		tabSpec = tabHost.newTabSpec("2")
				.setIndicator(View.inflate(this.getApplication(), R.layout.tab_indicator_silent, null))
				.setContent(intent);
		tabHost.addTab(tabSpec);

		AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
		// Picks the tab for the current ringer mode before the change listener is attached, so
		// this first selection neither sets the mode nor saves or restores volumes. Any mode other
		// than normal or vibrate lands on the silent tab.
		switch(audioManager.getRingerMode()) {
			case AudioManager.RINGER_MODE_NORMAL:
				miPreMode = 0;
				tabHost.setCurrentTab(0);
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				miPreMode = 1;
				tabHost.setCurrentTab(1);
				break;
			default:
				miPreMode = 2;
				tabHost.setCurrentTab(2);
				break;
		}

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
				// Example: moving from normal (miPreMode 0) to tab 2 saves the current volumes,
				// sets silent mode and may zero media and alarm. Moving back to tab 0 sets normal
				// mode, and volumeLock restores the saved values for locked or custom-muted
				// streams.
				switch(Integer.valueOf(tabId)) {
					case 0:
						audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
						volumeLock();
						miPreMode = 0;
						break;
					case 1:
						// Volumes are saved only when leaving normal mode. A switch between
						// vibrate and silent therefore keeps the normal-mode values saved earlier.
						if(miPreMode == 0) {
							volumeObserver();
						}
						miPreMode = 1;
						audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
						customManor(audioManager);
						((Vibrator)getSystemService(VIBRATOR_SERVICE)).vibrate(100);
						break;
					case 2:
						if(miPreMode == 0) {
							volumeObserver();
						}
						miPreMode = 2;
						audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
						customManor(audioManager);
						break;
				}
			}

			// カスタムマナーモード
			private void customManor(AudioManager audioManager) {
				// Zeroes media and alarm when their custom preference is on; both default to off.
				// volumeLock puts these streams back from the saved values on return to normal
				// mode.
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
				// メディアを消音する
				if(sharedPreferences.getBoolean(getString(R.string.pref_custom_media), false)) {
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
				}
				// アラームを消音する
				if(sharedPreferences.getBoolean(getString(R.string.pref_custom_alarm), false)) {
					audioManager.setStreamVolume(AudioManager.STREAM_ALARM, 0, 0);
				}
			}
		});
	}

	/**
	 * 電話がかかってきた時にアプリを終了する
	 */
	private void phoneCall() {
		// An incoming ring finishes this screen. onDestroy then starts the service and, in normal
		// mode, stores the volumes.
		PhoneStateListener listener = new PhoneStateListener(){
            @Override
            public void onCallStateChanged(int state, String phoneNumber) {
                switch ( state ){
                    // Only the ringing state acts; off-hook and idle states are ignored.
                    case TelephonyManager.CALL_STATE_RINGING:			//着信してきた時
                    	finish();
                        break;
                }
            }
        };
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        // The earlier listener is removed first, so repeated onResume calls leave only one.
        if(mPhoneListener != null) {
            telephonyManager.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
        }
        mPhoneListener = listener;
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * スリープ中はアプリを終了する
	 */
	private void screenOff() {
		// 登録済みのBroadcastReceiverを解除する
		if(mScreenOffReceiver != null) {
			unregisterReceiver(mScreenOffReceiver);
		}
		// A new receiver is created on each call; the old one was unregistered just above, so only
		// one stays registered across resumes.
		mScreenOffReceiver = new BroadcastReceiver(){
			public void onReceive(Context context, Intent intent) {
				// finish() leads to onDestroy, which starts the service again and, in normal
				// mode, stores the volumes.
				Intent intentService = new Intent(MainActivity.this, TranslateService.class);
				stopService(intentService);
                finish();
			}
        };
        registerReceiver(mScreenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}

	/**
	 * 「閉じる」ボタンによりアプリを終了する
	 * (レイアウトxmlで定義)
	 *
	 * @param v View
	 */
	public void onClickClose(View v) {
		// Layout-bound close handler; it unregisters the receiver early and starts the service
		// before finishing.
		finishAppStartService();
	}

	/**
	 * アプリ自身を終了し、サービスを開始
	 */
	private void finishAppStartService() {
		// BroadcastReceiverの解除
		if(mScreenOffReceiver != null) {
			unregisterReceiver(mScreenOffReceiver);
			mScreenOffReceiver = null;
		}

		// The service is started here and again in onDestroy after finish. A second startService
		// on a running service only delivers another start command.
		Intent intentService = new Intent(this, TranslateService.class);
		startService(intentService);
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// BroadcastReceiverの解除
		if(mScreenOffReceiver != null) {
			// Set to null so a later cleanup does not unregister the receiver again.
			unregisterReceiver(mScreenOffReceiver);
			mScreenOffReceiver = null;
		}
		// 電話の監視を解除
		if(mPhoneListener != null) {
			((TelephonyManager)getSystemService(TELEPHONY_SERVICE)).listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
			mPhoneListener = null;
		}

		// サービスを開始する
		Intent intentService = new Intent(MainActivity.this, TranslateService.class);
		// Every exit, including screen off and an incoming ring, restarts the service here.
		// Volumes are then saved only in normal mode, so media and alarm values zeroed by
		// customManor in vibrate or silent mode are not saved over the normal-mode ones.
		startService(intentService);
		// 現在の音量を記憶する
		if(((AudioManager)getSystemService(AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
			volumeObserver();
	}

	/**
	 * 現在の各音量を記憶する
	 */
	private void volumeObserver() {
		// Stores the six stream volumes under the PREF_VOLUME_* keys, with one commit per key.
		// volumeLock reads these values back.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
		// メディア
		sharedPreferences.edit().putInt(PREF_VOLUME_MEDIA, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)).commit();
		// 着信
		sharedPreferences.edit().putInt(PREF_VOLUME_RINGTONE, audioManager.getStreamVolume(AudioManager.STREAM_RING)).commit();
		// 通知
		sharedPreferences.edit().putInt(PREF_VOLUME_NOTIFICATION, audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION)).commit();
		// 通話
		sharedPreferences.edit().putInt(PREF_VOLUME_VOICECALL, audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)).commit();
		// アラーム
		sharedPreferences.edit().putInt(PREF_VOLUME_ALARM, audioManager.getStreamVolume(AudioManager.STREAM_ALARM)).commit();
		// システム
		sharedPreferences.edit().putInt(PREF_VOLUME_SYSTEM, audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM)).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.menu_settings:
				Intent intentSetting = new Intent(this, SettingActivity.class);
				startActivity(intentSetting);
				// Finishing runs onDestroy, which restarts the service and may save volumes, as
				// the chosen screen opens.
				finish();
				break;

			case R.id.menu_auto_manner:
				Intent intentAuto = new Intent(this, AutoMannerListActivity.class);
				startActivity(intentAuto);
				finish();
				break;
		}
		// Returns true even for ids not listed, so every item counts as handled.
		return true;
	}

	/**
	 * ロック中の音量を記憶した値に戻す
	 */
	private void volumeLock() {
		// Restores a saved volume only for streams whose lock flag is on. Media and alarm are also
		// restored when their custom-mute preference is on, which undoes customManor. A stream
		// with nothing saved gets 1. Example: ringtone locked with 5 saved means returning to the
		// normal tab sets the ring stream to 5, whatever it is now.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
		// メディア
		if(sharedPreferences.getBoolean(PREF_LOCK_MEDIA, false)
				|| sharedPreferences.getBoolean(getString(R.string.pref_custom_media), false)) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, sharedPreferences.getInt(PREF_VOLUME_MEDIA, 1), 0);
		}
		// 着信
		if(sharedPreferences.getBoolean(PREF_LOCK_RINGTONE, false)) {
			audioManager.setStreamVolume(AudioManager.STREAM_RING, sharedPreferences.getInt(PREF_VOLUME_RINGTONE, 1), 0);
		}
		// 通知
		if(sharedPreferences.getBoolean(PREF_LOCK_NOTIFICATION, false)) {
			audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, sharedPreferences.getInt(PREF_VOLUME_NOTIFICATION, 1), 0);
		}
		// 通話
		if(sharedPreferences.getBoolean(PREF_LOCK_VOICECALL, false)) {
			audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, sharedPreferences.getInt(PREF_VOLUME_VOICECALL, 1), 0);
		}
		// アラーム
		if(sharedPreferences.getBoolean(PREF_LOCK_ALARM, false)
				|| sharedPreferences.getBoolean(getString(R.string.pref_custom_alarm), false)) {
			audioManager.setStreamVolume(AudioManager.STREAM_ALARM, sharedPreferences.getInt(PREF_VOLUME_ALARM, 1), 0);
		}
		// システム
		if(sharedPreferences.getBoolean(PREF_LOCK_SYSTEM, false)) {
			audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, sharedPreferences.getInt(PREF_VOLUME_SYSTEM, 1), 0);
		}
	}
}
