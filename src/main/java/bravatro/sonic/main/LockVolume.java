package bravatro.sonic.main;

import bravatro.sonic.Constants;
import bravatro.sonic.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.widget.Toast;

/**
 * Stores the common methods used to lock volume stream types.
 */
public class LockVolume implements Constants.Lock, Constants.Volume {

    /**
     * Locks all the volume stream types.
     *
     * @param context application's enviroment.
     */
    public void lockAll(Context context) {
        // Each stream is checked on its own with freshly read preferences, so a stream whose lock
        // is off or already at its level never stops the others; the order is media, ringtone,
        // notification, voice call, alarm, system.
        lockMedia(context);
        lockRingtone(context);
        lockNotification(context);
        lockVoiceCall(context);
        lockAlarm(context);
        lockSystem(context);
    }

    /**
     * Lock method for media stream type.
     *
     * @param context application's enviroment.
     */
    public void lockMedia(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Nothing happens unless the user switched the lock on for this stream; a missing key
        // counts as off.
        if (sharedPreferences.getBoolean(PREF_LOCK_MEDIA, false)) {
            AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            // The locked level falls back to 1 when none was saved. Example for the check below:
            // saved 5, stream at 0, ringer mode vibrate. Media is still set back to 5 unless the
            // custom media preference is true, while ringtone, notification, voice call and system
            // would stay at 0.
            int newVolume = sharedPreferences.getInt(PREF_VOLUME_MEDIA, 1);

            // compares lock value with selected value by a user, and with current value
            // device silent mode validates, if device is in silent mode and
            // user preference silent mode is selected value is not changed
            if (newVolume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) &&
                    (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != 0 ||
                    audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL ||
                    !sharedPreferences.getBoolean(context.getString(R.string.pref_custom_media), false))) {

                // The toast appears only when the level really changes, so a stream already at its
                // locked level shows nothing.
                Toast.makeText(context,
                        context.getString(R.string.media) + context.getString(R.string.is_locked),
                        Toast.LENGTH_SHORT).show();
                // Flags 0 means the change comes with no volume panel and no sound, leaving the
                // toast as the only sign to the user.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
            }
        }
    }

    /**
     * Lock method for ringtone stream type.
     *
     * @param context application's enviroment.
     */
    public void lockRingtone(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPreferences.getBoolean(PREF_LOCK_RINGTONE, false)) {
            AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            // Same default of 1 as media, but the rule has no custom preference, so a muted
            // ringtone outside normal ringer mode is always left at 0.
            int newVolume = sharedPreferences.getInt(PREF_VOLUME_RINGTONE, 1);

            // compares lock value with selected value by a user, and with current value
            // if the stream is muted and the device is not in normal ringer mode
            // value is not changed
            if (newVolume != audioManager.getStreamVolume(AudioManager.STREAM_RING) &&
                    (audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0 ||
                    audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)) {

                Toast.makeText(context,
                        context.getString(R.string.ringtone) + context.getString(R.string.is_locked),
                        Toast.LENGTH_SHORT).show();
                audioManager.setStreamVolume(AudioManager.STREAM_RING, newVolume, 0);
            }
        }
    }

    /**
     * Lock method for notification stream type.
     *
     * @param context application's enviroment.
     */
    public void lockNotification(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPreferences.getBoolean(PREF_LOCK_NOTIFICATION, false)) {
            AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            // Notification follows the ringtone rule exactly; only the preference keys, the stream
            // and the toast label differ.
            int newVolume = sharedPreferences.getInt(PREF_VOLUME_NOTIFICATION, 1);

            // compares lock value with selected value by a user, and with current value
            // if the stream is muted and the device is not in normal ringer mode
            // value is not changed
            if (newVolume != audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) &&
                    (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0 ||
                    audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)) {

                Toast.makeText(context,
                        context.getString(R.string.notification) + context.getString(R.string.is_locked),
                        Toast.LENGTH_SHORT).show();
                audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, newVolume, 0);
            }
        }
    }

    /**
     * Lock method for voice call stream type.
     *
     * @param context application's enviroment.
     */
    public void lockVoiceCall(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPreferences.getBoolean(PREF_LOCK_VOICECALL, false)) {
            AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            // Voice call also follows the ringtone rule, with no custom preference to keep a muted
            // stream muted.
            int newVolume = sharedPreferences.getInt(PREF_VOLUME_VOICECALL, 1);

            // compares lock value with selected value by a user, and with current value
            // if the stream is muted and the device is not in normal ringer mode
            // value is not changed
            if (newVolume != audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL) &&
                    (audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL) != 0 ||
                    audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)) {

                Toast.makeText(context,
                        context.getString(R.string.voice_call) + context.getString(R.string.is_locked),
                        Toast.LENGTH_SHORT).show();
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, newVolume, 0);
            }
        }
    }

    /**
     * Lock method for alarm stream type.
     *
     * @param context application's enviroment.
     */
    public void lockAlarm(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPreferences.getBoolean(PREF_LOCK_ALARM, false)) {
            AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            // Alarm shares the media rule: a muted alarm outside normal ringer mode is raised to
            // the saved level unless the custom alarm preference is true.
            int newVolume = sharedPreferences.getInt(PREF_VOLUME_ALARM, 1);

            // compares lock value with selected value by a user, and with current value
            // device silent mode validates, if device is in silent mode and
            // user preference silent mode is selected value is not changed
            if (newVolume != audioManager.getStreamVolume(AudioManager.STREAM_ALARM) &&
                    (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0 ||
                    audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL ||
                    !sharedPreferences.getBoolean(context.getString(R.string.pref_custom_alarm), false))) {

                Toast.makeText(context,
                        context.getString(R.string.alarm) + context.getString(R.string.is_locked),
                        Toast.LENGTH_SHORT).show();
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, newVolume, 0);
            }
        }
    }

    /**
     * Lock method for system stream type.
     *
     * @param context application's enviroment.
     */
    public void lockSystem(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPreferences.getBoolean(PREF_LOCK_SYSTEM, false)) {
            AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            // System follows the ringtone rule; its default locked level is likewise 1 when
            // nothing was saved.
            int newVolume = sharedPreferences.getInt(PREF_VOLUME_SYSTEM, 1);

            // compares lock value with selected value by a user, and with current value
            // if the stream is muted and the device is not in normal ringer mode
            // value is not changed
            if (newVolume != audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM) &&
                    (audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM) != 0 ||
                    audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)) {

                Toast.makeText(context,
                        context.getString(R.string.system) + context.getString(R.string.is_locked),
                        Toast.LENGTH_SHORT).show();
                audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, newVolume, 0);
            }
        }
    }
}
