/*
 * Background service that holds chosen stream volumes fixed and opens MainActivity on a shake.
 * onCreate first applies all locks through LockVolume. It then registers one ContentObserver per
 * locked stream, so each change to that system volume setting calls the matching LockVolume
 * method. If shaking is enabled it also listens to the accelerometer. A screen-off receiver stops
 * the service, and onDestroy unregisters what was registered and applies the locks once more.
 */
package bravatro.sonic.receiver;

import bravatro.sonic.Constants;
import bravatro.sonic.R;
import bravatro.sonic.database.Dao;
import bravatro.sonic.main.LockVolume;
import bravatro.sonic.main.MainActivity;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.util.List;

public class TranslateService extends Service implements SensorEventListener,
		Constants.Lock, Constants.Volume, Constants.Setting {

	private SensorManager mSensorManager;

	/**
	 * Smallest change in the y-axis reading between two consecutive samples that counts as a
	 * shake.
	 */
	private float mfBorder;

	/**
	 * Previous y-axis reading; the first sample is compared against this starting value of 5.
	 */
	private float mPreValue = 5;
	/**
	 * Set by one sample over the border; a second consecutive one launches MainActivity.
	 */
	private boolean mIsReady;
	private BroadcastReceiver mScreenOffReceiver;
	/**
	 * Registered lock observers, in the order media, ringtone, notification, voice call, alarm,
	 * system; null where that stream is not locked. They are unregistered in onDestroy.
	 */
	private ContentObserver[] mObservers = new ContentObserver[6];

	/**
	 * These are assigned only when shaking is enabled, which is also the only case in which
	 * onSensorChanged is called.
	 */
	private ActivityManager mActivityManager;
	private Dao dao;

	@Override
	public IBinder onBind(Intent intent) {
		return new TranslateBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		locks();
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		// With the default sensitivity 13 the border is (20 - 13) * 0.5 = 3.5; a sensitivity of 20
		// gives 0, and anything higher gives a negative border that every sample exceeds.
		if (sharedPreferences.getBoolean(
				getString(R.string.pref_sheikh_enable), true)) {

			// 感度設定から閾値を算出
			mfBorder = (20 - sharedPreferences.getInt(SHEIKH_SENSER, 13)) * 0.5f;

			mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			dao = new Dao(this);

			// センサー登録
			mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			mSensorManager.registerListener(this,
					mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);

		}

		screenOff();
	}

	// ロック処理
	private void locks() {

		new LockVolume().lockAll(this);

		// コンテントの登録
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		ContentResolver contentResolver = getContentResolver();
		Uri volumeUri;

		if (sharedPreferences.getBoolean(PREF_LOCK_MEDIA,
				false)) {
			volumeUri = Settings.System.getUriFor(Settings.System.VOLUME_MUSIC);
			// Handler() binds to the looper of the thread running onCreate, so each onChange is
			// delivered on that thread.
			contentResolver.registerContentObserver(volumeUri, true,
					mObservers[0] = new LockMediaObserver(new Handler()));
		}
		if (sharedPreferences.getBoolean(
				PREF_LOCK_RINGTONE,
				false)) {
			volumeUri = Settings.System.getUriFor(Settings.System.VOLUME_RING);
			contentResolver.registerContentObserver(volumeUri, true,
					mObservers[1] = new LockRingtoneObserver(new Handler()));
		}
		if (sharedPreferences.getBoolean(
				PREF_LOCK_NOTIFICATION,
				false)) {
			volumeUri = Settings.System.getUriFor(Settings.System.VOLUME_NOTIFICATION);
			contentResolver.registerContentObserver(volumeUri, true,
					mObservers[2] = new LockNotificationObserver(new Handler()));
		}
		if (sharedPreferences.getBoolean(
				PREF_LOCK_VOICECALL,
				false)) {
			volumeUri = Settings.System.getUriFor(Settings.System.VOLUME_VOICE);
			contentResolver.registerContentObserver(volumeUri, true,
					mObservers[3] = new LockVoiceCallObserver(new Handler()));
		}
		if (sharedPreferences.getBoolean(PREF_LOCK_ALARM,
				false)) {
			volumeUri = Settings.System.getUriFor(Settings.System.VOLUME_ALARM);
			contentResolver.registerContentObserver(volumeUri, true,
					mObservers[4] = new LockAlarmObserver(new Handler()));
		}
		if (sharedPreferences.getBoolean(PREF_LOCK_SYSTEM,
				false)) {
			volumeUri = Settings.System.getUriFor(Settings.System.VOLUME_SYSTEM);
			contentResolver.registerContentObserver(volumeUri, true,
					mObservers[5] = new LockSystemObserver(new Handler()));
		}

	}

	private void screenOff() {
		mScreenOffReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// ACTION_SCREEN_OFF reaches only receivers registered at runtime; here the service
				// stops itself, which leads to onDestroy.
				Intent intentService = new Intent(TranslateService.this,
						TranslateService.class);
				stopService(intentService);

			}
		};
		registerReceiver(mScreenOffReceiver, new IntentFilter(
				Intent.ACTION_SCREEN_OFF));
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * 加速度センサーのy軸の変化が閾値を超えたら、二度目でMainActivityを起動する
	 */
	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {

		// Trace with border 3.5: previous 5 and reading 9 give 4, over the border, so mIsReady
		// becomes true; a next reading of 5 gives -4, also over, so MainActivity starts and
		// mIsReady resets.
		float fValue = sensorEvent.values[1] - mPreValue;
		if (fValue > mfBorder || fValue < -mfBorder) {

			if (mIsReady) {
				Intent intent = new Intent(this, MainActivity.class);

				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);

				mIsReady = false;
			} else {
				mIsReady = true;

				// 前面のアプリが設定で除外されていれば起動しない
                List<ActivityManager.RunningTaskInfo> tasks;
                // Any exception here, such as from an empty task list, is swallowed and leaves
                // mIsReady true, so the exclusion check then blocks nothing.
                try {
                    tasks = mActivityManager.getRunningTasks(1);
                    if (tasks != null) {
                        // When Dao reports the top activity's package as checked, the first shake
                        // is discarded.
                        if (dao.getSettingCheckd(tasks.get(0).topActivity.getPackageName())) {
                            mIsReady = false;
                        }
                    }
                } catch (Exception e1) {
				}

			}

		} else
			mIsReady = false;

		// Stored after every sample, so each comparison is between consecutive readings rather
		// than against a fixed baseline.
		mPreValue = sensorEvent.values[1];

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The listener exists only when shaking was enabled, and observer slots stay null for
		// streams that are not locked.
		if (mSensorManager != null)
			mSensorManager.unregisterListener(this);
		if (mScreenOffReceiver != null)
			unregisterReceiver(mScreenOffReceiver);
		for (ContentObserver observer : mObservers)
			if (observer != null)
				getContentResolver().unregisterContentObserver(observer);
		new LockVolume().lockAll(this);
	}

	private class LockVoiceCallObserver extends ContentObserver {

		public LockVoiceCallObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Reacts to any change of this stream's setting by calling the matching LockVolume
			// method; the other five observer classes follow the same pattern.
			new LockVolume().lockVoiceCall(TranslateService.this);
		}

	}

	private class LockMediaObserver extends ContentObserver {

		public LockMediaObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			new LockVolume().lockMedia(TranslateService.this);
		}

	}

	private class LockRingtoneObserver extends ContentObserver {

		public LockRingtoneObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			new LockVolume().lockRingtone(TranslateService.this);
		}

	}

	private class LockNotificationObserver extends ContentObserver {

		public LockNotificationObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			new LockVolume().lockNotification(TranslateService.this);
		}

	}

	private class LockAlarmObserver extends ContentObserver {

		public LockAlarmObserver(Handler handler) {

			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			new LockVolume().lockAlarm(TranslateService.this);
		}
	}

	private class LockSystemObserver extends ContentObserver {

		public LockSystemObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			new LockVolume().lockSystem(TranslateService.this);
		}
	}

	/**
	 * サービス自身を渡すBinder
	 */
	public class TranslateBinder extends Binder {
		public TranslateService getService() {
			return TranslateService.this;
		}
	}

}
