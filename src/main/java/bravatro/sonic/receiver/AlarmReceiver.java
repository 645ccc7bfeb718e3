/*
 * Applies a scheduled ringer mode when its broadcast arrives. The alarm id stored in default
 * preferences selects a Dao record, and that record's mode sets the ringer to normal, vibrate or
 * silent. Leaving normal mode first saves the current stream volumes into preferences through
 * volumeObserver. Returning to normal reads those same keys back, so the two paths share that
 * stored state. After switching, Dao.alarmSet is called and, unless turned off, a status-bar
 * notification names the mode applied.
 */
package bravatro.sonic.receiver;

import bravatro.sonic.Constants;
import bravatro.sonic.R;
import bravatro.sonic.database.AutoMannerDto;
import bravatro.sonic.database.Dao;
import bravatro.sonic.main.MainActivity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;

public class AlarmReceiver extends BroadcastReceiver implements Constants.Volume,
		Constants.NotificationNo {
	@Override
	public void onReceive(Context context, Intent intent) {

		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		// Read before anything below changes the ringer, so the choice to save volumes reflects
		// the mode this alarm found, not the one it sets.
		boolean isNormalMode = audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		int alarmId = sharedPreferences.getInt(Constants.PREF_ALARM_ID,
				-1);
		// -1 is the default when no id is stored; then the receiver does nothing, not even calling
		// alarmSet.
		if (alarmId != -1) {
			AutoMannerDto autoMannerDto = new Dao(context)
					.getData(alarmId);
			//一度だけの場合には、次回_モード自動切替のセット前にデータベースを切り替えたくなるので。
			if (autoMannerDto.getIntWeeks() == 0) {
				// また、ONからOFFに
				new Dao(context).updateEnable(alarmId, false);
				
			}
			// 0 restores normal mode, 1 sets vibrate, and every other value falls through to
			// silent.
			switch (autoMannerDto.iMode) {
			case 0:
				audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				// Each stream gets the volume saved by volumeObserver, or 1 if none was ever
				// saved; flag 0 means no UI or sound accompanies the change.
				audioManager.setStreamVolume(AudioManager.STREAM_RING,
						sharedPreferences.getInt(PREF_VOLUME_RINGTONE,
								1), 0);
				audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION,
						sharedPreferences.getInt(PREF_VOLUME_NOTIFICATION,
								1), 0);
				audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM,
						sharedPreferences.getInt(PREF_VOLUME_SYSTEM,
								1), 0);

				// Media and alarm are restored only when their custom setting is on, the same
				// condition under which customManor muted them.
				if (sharedPreferences.getBoolean(context.getString(R.string.pref_custom_media), false))
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							sharedPreferences.getInt(PREF_VOLUME_MEDIA,
									1), 0);
				if (sharedPreferences.getBoolean(context.getString(R.string.pref_custom_alarm), false))
					audioManager.setStreamVolume(AudioManager.STREAM_ALARM,
							sharedPreferences.getInt(PREF_VOLUME_ALARM,
									1), 0);
				break;
			case 1:
				// 始めのモードが通常でなければ音量を保存しない。
				if (isNormalMode) 
					volumeObserver(context);
				// The volumes are saved just above, before setRingerMode, so the stored values are
				// those in force before this receiver changed anything.
				audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
				customManor(context, audioManager, sharedPreferences);
				break;
			default: // サイレント
				if (isNormalMode)
					volumeObserver(context);
				audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				customManor(context, audioManager, sharedPreferences);
				break;
			}

			// 次回のアラームをセット
			new Dao(context)
					.alarmSet();

			if (sharedPreferences.getBoolean(
					context.getString(R.string.pref_auto_notification_action_enable), true)) {
				setNotificationAction(context, autoMannerDto);// 反映設定した，ステータスバーに通知
			}
		}

	}

	/**
	 * Sets media and alarm to 0, each only when its custom setting is on; case 0 later puts back
	 * the saved values under the same flags.
	 */
	private void customManor(Context context, AudioManager audioManager,
			SharedPreferences sharedPreferences) {
		if (sharedPreferences.getBoolean(context.getString(R.string.pref_custom_media), false))
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		if (sharedPreferences.getBoolean(context.getString(R.string.pref_custom_alarm), false))
			audioManager.setStreamVolume(AudioManager.STREAM_ALARM, 0, 0);
	}

	/**
	 * 現在の各音量を保存する
	 */
	private void volumeObserver(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

		// Six keys are written, each with its own synchronous commit; the voice call value is
		// stored here but never read back by this receiver.
		sharedPreferences
				.edit()
				.putInt(PREF_VOLUME_MEDIA,
						audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
				.commit();

		sharedPreferences
				.edit()
				.putInt(PREF_VOLUME_RINGTONE,
						audioManager.getStreamVolume(AudioManager.STREAM_RING))
				.commit();

		sharedPreferences
				.edit()
				.putInt(PREF_VOLUME_NOTIFICATION,
						audioManager
								.getStreamVolume(AudioManager.STREAM_NOTIFICATION))
				.commit();

		sharedPreferences
				.edit()
				.putInt(PREF_VOLUME_VOICECALL,
						audioManager
								.getStreamVolume(AudioManager.STREAM_VOICE_CALL))
				.commit();

		sharedPreferences
				.edit()
				.putInt(PREF_VOLUME_ALARM,
						audioManager.getStreamVolume(AudioManager.STREAM_ALARM))
				.commit();

		sharedPreferences
				.edit()
				.putInt(PREF_VOLUME_SYSTEM,
						audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM))
				.commit();
	}

	/**
	 * モード動作時に、ステータスバーに情報を流す
	 */
	@SuppressWarnings("deprecation")
	private void setNotificationAction(Context context,
			AutoMannerDto autoMannerDto) {
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The same text, the mode label plus a fixed suffix, is used both as ticker text here and
		// as the notification body below.
		Notification notification = new Notification(R.drawable.ic_launcher,
				(autoMannerDto.getStrMode(context)) + context.getString(R.string.auto_was_performed),
				System.currentTimeMillis());

		Intent startIntent = new Intent(context, MainActivity.class);
		// Tapping the notification opens MainActivity; request code and flags are both 0.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				startIntent, 0);

		notification.setLatestEventInfo(context, context.getString(R.string.app_name),
				(autoMannerDto.getStrMode(context)) + context.getString(R.string.auto_was_performed),
				contentIntent);

		// With a fixed id, each automatic switch replaces the previous notification instead of
		// adding another.
		nm.notify(NOTIFICATION_AUTO_ACTION, notification);
	}
}
