/*
 * A tab screen that switches the ringer mode: tags "0", "1" and "2" stand for normal, vibrate and
 * silent, and choosing a tab applies that mode. Setup selects the tab for the current ringer mode
 * before the change listener is attached, so that first selection applies nothing. Volumes are
 * kept in the default SharedPreferences. Leaving normal mode saves six stream volumes, and
 * returning to normal restores those whose lock or custom flag is set. On each onResume, after 100
 * ms, it stops TranslateService and cancels the NOTIFICATION_AUTO_ACTION notification.
 */
package bravatro.sonic.setting;

import bravatro.sonic.Constants;
import bravatro.sonic.R;
import bravatro.sonic.main.TabMannerActivity;
import bravatro.sonic.main.TabNormalActivity;
import bravatro.sonic.receiver.TranslateService;

import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TabHost;

/**
 *
 * シェイクセンサのテスト画面
 *
 */
public class SheikhTestActivity extends TabActivity implements Constants.Lock, Constants.Volume, Constants.NotificationNo {

	/**
	 * Index of the last mode applied: 0 normal, 1 vibrate, 2 silent. It tells the listener whether
	 * this switch leaves normal mode.
	 */
	private int miPreMode;

	/**
	 * Runs from onResume through a post delayed by 100 ms.
	 */
	private final Runnable setup = new Runnable() {
		@Override
		public void run() {
			//サービス停止
			Intent i = new Intent(SheikhTestActivity.this, TranslateService.class);
			stopService(i);

			//通知停止
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			manager.cancel(NOTIFICATION_AUTO_ACTION);
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		//タブ設定
		setupTab();
	}

	@Override
	protected void onResume() {
		super.onResume();

		//サービス停止
		new Handler().postDelayed(setup, 100);
	}

	/**
	 *
	 * タブ設定
	 *
	 */
	private void setupTab() {
		TabHost.TabSpec tabSpec;
        // タブを取得する
        final TabHost tabHost = this.getTabHost();

		// 普通タブ作成
		Intent intent = new Intent().setClass(this, TabNormalActivity.class);
		// The tags are parsed with Integer.valueOf in onTabChanged, so they must stay the digits
		// 0, 1 and 2.
		tabSpec = tabHost.newTabSpec("0")
			.setIndicator(View.inflate(this.getApplication(), R.layout.tab_indicator_normal, null))
			.setContent(intent);
		tabHost.addTab(tabSpec);

		// バイブタブ作成
		intent = new Intent().setClass(this, TabMannerActivity.class);
		// The vibrate and silent tabs both host TabMannerActivity.
		tabSpec = tabHost.newTabSpec("1")
			.setIndicator(View.inflate(this.getApplication(), R.layout.tab_indicator_vibrate, null))
			.setContent(intent);
		tabHost.addTab(tabSpec);

		// サイレントタブ作成
		intent = new Intent().setClass(this, TabMannerActivity.class);
		tabSpec = tabHost.newTabSpec("2")
			.setIndicator(View.inflate(this.getApplication(), R.layout.tab_indicator_silent, null))
			.setContent(intent);
		tabHost.addTab(tabSpec);

		//現在のモードを設定
		final AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		switch(audio.getRingerMode()) {
		case AudioManager.RINGER_MODE_VIBRATE:
			miPreMode = 1;
			tabHost.setCurrentTab(1);
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			miPreMode = 0;
			tabHost.setCurrentTab(0);
			break;
		// Any ringer mode other than vibrate or normal, silent included, selects tab 2.
		default:
			miPreMode = 2;
			tabHost.setCurrentTab(2);
			break;
		}

		/**
		 *
		 * タブ遷移時
		 *
		 */
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(final String tabId) {

		        final AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

				switch (Integer.valueOf(tabId)) {

				case 0:
					// Sets the ringer to normal first, then restores the saved volumes that are
					// locked.
					audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

					//volume固定
					volumeLock();
					miPreMode = 0;

					break;

				case 1:
					//volume固定(初回のみ)
					if(miPreMode == 0) volumeObserver();
					miPreMode = 1;

					audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
					// Runs after the ringer mode is set, and mutes the media and alarm streams if
					// their custom options are ticked.
					customManor(audio);

		        	//切り替え時振動
		        	final Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		        	// A 100 ms vibration confirms the switch to vibrate; the silent case does not
		        	// vibrate.
		        	vibrator.vibrate(100);

					break;

				case 2:
					//volume固定(初回のみ)
					if(miPreMode == 0) volumeObserver();
					miPreMode = 2;

					audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
					customManor(audio);

					break;

				default:
					break;
				}
			}

			/**
			 *
			 * 個別にその他のボリューム設定を適用
			 *
			 */
			private void customManor(final AudioManager audio) {
				final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SheikhTestActivity.this);

				//メディア
				if (sp.getBoolean(getString(R.string.pref_custom_media), false)) {
					// Flags 0 change the volume without showing the volume UI.
					audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
				}

				//アラーム
				if (sp.getBoolean(getString(R.string.pref_custom_alarm), false)) {
					audio.setStreamVolume(AudioManager.STREAM_ALARM, 0, 0);
				}
			}
		});
	}

	/**
	 *
	 * タブ終了ボタン
	 *
	 */
	public void onClickClose(final View v) {
		this.finish();
	}

	/**
	 *
	 * 初回切り替え時のみの処理
	 *
	 */
	private void volumeObserver() {
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		final AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

	    // メディアの音量
	    sp.edit().putInt(PREF_VOLUME_MEDIA, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
	        .commit();
	    // 着信音の音量
	    sp.edit().putInt(PREF_VOLUME_RINGTONE, audio.getStreamVolume(AudioManager.STREAM_RING))
	        .commit();
	    // 通知の音量
	    sp.edit().putInt(PREF_VOLUME_NOTIFICATION, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION))
	        .commit();
	    // ボイスコールの音量
	    sp.edit().putInt(PREF_VOLUME_VOICECALL, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL))
	        .commit();
	    // アラームの音量
	    sp.edit().putInt(PREF_VOLUME_ALARM, audio.getStreamVolume(AudioManager.STREAM_ALARM))
	        .commit();
	    // システムの音量
	    sp.edit().putInt(PREF_VOLUME_SYSTEM, audio.getStreamVolume(AudioManager.STREAM_SYSTEM))
	        .commit();

	}

	/**
	 *
	 * 音量固定
	 *
	 */
	private void volumeLock() {
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		final AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

	    // メディアは固定
	    if(sp.getBoolean(PREF_LOCK_MEDIA, false) || sp.getBoolean(getString(R.string.pref_custom_media), false)){
	      // Restored when either the lock flag or the custom media option is on, so media muted by
	      // customManor gets its saved volume back; if nothing was saved, the default is 1.
	      audio.setStreamVolume(AudioManager.STREAM_MUSIC, sp.getInt(PREF_VOLUME_MEDIA, 1), 0);
	    }

	    // 着信音は固定
	    if(sp.getBoolean(PREF_LOCK_RINGTONE, false)){
	      audio.setStreamVolume(AudioManager.STREAM_RING, sp.getInt(PREF_VOLUME_RINGTONE, 1), 0);
	    }

	    // 通知は固定
	    if(sp.getBoolean(PREF_LOCK_NOTIFICATION, false)){
	      audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, sp.getInt(PREF_VOLUME_NOTIFICATION, 1), 0);
	    }

	    // ボイスコールは固定
	    if(sp.getBoolean(PREF_LOCK_VOICECALL, false)){
	      audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, sp.getInt(PREF_VOLUME_VOICECALL, 1), 0);
	    }

	    // アラームは固定
	    if(sp.getBoolean(PREF_LOCK_ALARM, false) || sp.getBoolean(getString(R.string.pref_custom_alarm), false)){
	    	// Uses the same rule as media: the lock flag or the custom alarm option restores the
	    	// saved alarm volume, with 1 as the default.
	    	audio.setStreamVolume(AudioManager.STREAM_ALARM, sp.getInt(PREF_VOLUME_ALARM, 1), 0);
	    }

	    // システムは固定
	    if(sp.getBoolean(PREF_LOCK_SYSTEM, false)){
	      audio.setStreamVolume(AudioManager.STREAM_SYSTEM, sp.getInt(PREF_VOLUME_SYSTEM, 1), 0);
	    }
	}
}
