/*
 * Drives MainActivity as a user would and checks the device state it leaves: ringer mode, stream
 * volumes through the shared audio shadow, preferences and started services. Tabs 0 to 2 set the
 * normal, vibrate and silent ringer modes. Leaving normal stores the custom-muted volumes in
 * preferences, and returning to normal restores them. Each slider writes its stream at once;
 * ringtone and notification move together unless the system setting separates them. The lock
 * dialog stores a lock, and a volume, for each row.
 */
package bravatro.sonic.main;

import static bravatro.sonic.Host.audio;
import static bravatro.sonic.Host.idle;
import static bravatro.sonic.Host.launch;
import static bravatro.sonic.Host.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import bravatro.sonic.Host;
import bravatro.sonic.R;
import bravatro.sonic.automanner.AutoMannerListActivity;
import bravatro.sonic.receiver.TranslateService;
import bravatro.sonic.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

/** The tabs, sliders, locks and menu of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

    private static void volumes(int music, int ring, int alarm) {
        audio().setStreamVolume(AudioManager.STREAM_MUSIC, music, 0);
        audio().setStreamVolume(AudioManager.STREAM_RING, ring, 0);
        audio().setStreamVolume(AudioManager.STREAM_ALARM, alarm, 0);
    }

    private static void clickTab(MainActivity main, int tab) {
        main.getTabHost().getTabWidget().getChildTabViewAt(tab).performClick();
        idle();
    }

    private static SeekBar bar(MainActivity main, int id) {
        // The tabs are child activities of the TabActivity, so the sliders live in
        // getCurrentActivity, not in main's own views.
        return main.getCurrentActivity().findViewById(id);
    }

    /** Opens the lock dialog from the row's icon and taps one of its rows. */
    private static void lockDialog(MainActivity main, int icon, int row) {
        main.getCurrentActivity().findViewById(icon).performClick();
        // Walks the dialog's decor view for its first ListView, whose rows are then clicked by
        // index.
        ListView list = find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
        // performItemClick needs a row view; getView builds one from the adapter at that position.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle();
    }

    private static ListView find(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // Depth-first: a view that is not a group ends the loop at once, and null means no
        // ListView lies below it.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = find(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    private static boolean lockShown(MainActivity main, int icon) {
        ImageView image = main.getCurrentActivity().findViewById(icon);
        // The icon counts as locked only when its drawable was loaded from lock_on.
        return shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.lock_on;
    }

    @Test
    public void tabsSetTheRingerModeAndCustomMute() throws Exception {
        volumes(5, 4, 6);
        // Media and alarm use custom mute, and with the ringtone locked, going back to normal
        // returns ring to 4 even after it was moved.
        prefs().edit().putBoolean("pref_custom_media", true).putBoolean("pref_custom_alarm", true)
                .putBoolean("pref_lock_ringtone", true).commit();
        MainActivity main = launch();

        clickTab(main, 1);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio().getRingerMode());
        assertEquals(5, prefs().getInt("pref_volume_media", -1));
        assertEquals(0, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(0, audio().getStreamVolume(AudioManager.STREAM_ALARM));
        // Changing mode also vibrates for 100 ms.
        assertEquals(100, shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(TabMannerActivity.class, main.getCurrentActivity().getClass());

        // vibrate to silent keeps the volumes stored in normal mode
        clickTab(main, 2);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio().getRingerMode());
        // Still 5, not the 0 set in vibrate, so the stored value was not overwritten.
        assertEquals(5, prefs().getInt("pref_volume_media", -1));

        audio().setStreamVolume(AudioManager.STREAM_RING, 1, 0);
        clickTab(main, 0);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio().getRingerMode());
        assertEquals(5, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(6, audio().getStreamVolume(AudioManager.STREAM_ALARM));
        // Ring was moved to 1 while silent; the locked ringtone brings it back to 4.
        assertEquals(4, audio().getStreamVolume(AudioManager.STREAM_RING));
    }

    @Test
    public void startingTabFollowsTheRingerModeAndChangesNothing() throws Exception {
        volumes(5, 4, 6);
        audio().setRingerMode(AudioManager.RINGER_MODE_SILENT);
        MainActivity main = launch();
        // Tab 2 opens because the ringer is already silent, and opening it must neither store nor
        // change any volume.
        assertEquals(2, main.getTabHost().getCurrentTab());
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio().getRingerMode());
        assertEquals(5, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
        assertFalse(prefs().contains("pref_volume_media"));
        // vibrate and silent: media, voice call and alarm only
        assertTrue(bar(main, R.id.seekBar_media).isEnabled());
        assertTrue(bar(main, R.id.seekBar_voiceCall).isEnabled());
        assertTrue(bar(main, R.id.seekBar_alarm).isEnabled());
        assertFalse(bar(main, R.id.seekBar_ringtone).isEnabled());
        assertFalse(bar(main, R.id.seekBar_notification).isEnabled());
        assertFalse(bar(main, R.id.seekBar_system).isEnabled());
        // The alarm slider still writes its stream in silent mode.
        bar(main, R.id.seekBar_alarm).setProgress(3);
        assertEquals(3, audio().getStreamVolume(AudioManager.STREAM_ALARM));
    }

    @Test
    public void slidersSetTheirStreamsAndRingtoneMovesNotification() throws Exception {
        volumes(5, 4, 6);
        MainActivity main = launch();
        // Notification was never set directly, yet it reads 4 after launch because it follows ring
        // while the two are linked.
        assertEquals(4, audio().getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        bar(main, R.id.seekBar_media).setProgress(9);
        assertEquals(9, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
        bar(main, R.id.seekBar_ringtone).setProgress(2);
        assertEquals(2, audio().getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(2, audio().getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        bar(main, R.id.seekBar_notification).setProgress(6);
        // And in reverse: the notification slider sets ring and moves the ringtone slider too.
        assertEquals(6, audio().getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(6, bar(main, R.id.seekBar_ringtone).getProgress());
        bar(main, R.id.seekBar_system).setProgress(1);
        assertEquals(1, audio().getStreamVolume(AudioManager.STREAM_SYSTEM));
        // The tab activity consumes volume keys instead of passing them on.
        assertTrue(main.getCurrentActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void unlinkedNotificationMovesAlone() throws Exception {
        // With this system setting at 0 the two streams are separate, so notification stays at its
        // unset 0.
        Settings.System.putInt(Host.app().getContentResolver(), "notifications_use_ring_volume", 0);
        volumes(5, 4, 6);
        MainActivity main = launch();
        bar(main, R.id.seekBar_ringtone).setProgress(2);
        assertEquals(0, audio().getStreamVolume(AudioManager.STREAM_NOTIFICATION));
    }

    @Test
    public void lockAndUnlockTheLinkedPair() throws Exception {
        volumes(5, 4, 6);
        MainActivity main = launch();
        // Row 0 locks. Locking the ringtone also locks notification and stores the current ring
        // volume, 4.
        lockDialog(main, R.id.img_ringtoneLock, 0);
        assertTrue(prefs().getBoolean("pref_lock_ringtone", false));
        assertTrue(prefs().getBoolean("pref_lock_notification", false));
        assertEquals(4, prefs().getInt("pref_volume_ringtone", -1));
        assertTrue(lockShown(main, R.id.img_notificationLock));
        assertFalse(bar(main, R.id.seekBar_ringtone).isEnabled());
        assertFalse(bar(main, R.id.seekBar_notification).isEnabled());

        // Row 1 unlocks, and unlocking notification also unlocks the ringtone.
        lockDialog(main, R.id.img_notificationLock, 1);
        assertFalse(prefs().getBoolean("pref_lock_ringtone", true));
        assertFalse(lockShown(main, R.id.img_ringtoneLock));
        assertTrue(bar(main, R.id.seekBar_ringtone).isEnabled());

        lockDialog(main, R.id.img_alarmLock, 0);
        assertTrue(prefs().getBoolean("pref_lock_alarm", false));
        // Alarm and system are not linked, so locking alarm leaves system free.
        assertFalse(prefs().getBoolean("pref_lock_system", false));
        assertTrue(bar(main, R.id.seekBar_system).isEnabled());
    }

    @Test
    public void hiddenRowStaysHiddenOnTheNextVisit() throws Exception {
        prefs().edit().putBoolean("pref_lock_media", true).commit();
        MainActivity main = launch();
        // Row 2 asks to hide the row; confirming clears its lock and hides the media row.
        lockDialog(main, R.id.img_mediaLock, 2);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.dialog_hide), shadowOf(confirm).getMessage());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(prefs().getBoolean("pref_lock_media", true));
        assertEquals(View.GONE, main.getCurrentActivity().findViewById(R.id.linear_media).getVisibility());

        // A second launch builds new views, so GONE here can only come from a stored setting.
        MainActivity again = launch();
        assertEquals(View.GONE, again.getCurrentActivity().findViewById(R.id.linear_media).getVisibility());
        assertEquals(View.VISIBLE, again.getCurrentActivity().findViewById(R.id.linear_alarm).getVisibility());
    }

    @Test
    public void screenOffClosesAndStartsTheServiceWithTheVolumesStored() throws Exception {
        volumes(5, 4, 6);
        MainActivity main = launch();
        // Screen off finishes the screen; onDestroy is called by hand because finishing alone does
        // not run it here.
        main.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertTrue(main.isFinishing());
        main.onDestroy();
        assertEquals(TranslateService.class.getName(),
                shadowOf((Activity) main).getNextStartedService().getComponent().getClassName());
        // Closing stores the current alarm volume, 6.
        assertEquals(6, prefs().getInt("pref_volume_alarm", -1));
    }

    @Test
    public void closingInVibrateKeepsTheNormalVolumes() throws Exception {
        prefs().edit().putBoolean("pref_custom_media", true).commit();
        volumes(9, 4, 6);
        MainActivity main = launch();
        // Vibrate stores media at 9 and mutes it; closing in vibrate must not replace the stored 9
        // with 0.
        clickTab(main, 1);
        Host.click(main, "Close");
        main.onDestroy();
        assertEquals(9, prefs().getInt("pref_volume_media", -1));
        main = launch();
        clickTab(main, 0);
        // A new launch switched back to normal restores the 9.
        assertEquals(9, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void ringingCallClosesTheScreen() throws Exception {
        MainActivity main = launch();
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE));
        // A ringing call makes the phone-state listener finish the screen, and onDestroy must then
        // unregister it, leaving LISTEN_NONE.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        assertTrue(main.isFinishing());
        main.onDestroy();
        assertEquals(PhoneStateListener.LISTEN_NONE, phone.getEventFlags());
    }

    @Test
    public void closeButtonStartsTheService() throws Exception {
        MainActivity main = launch();
        Host.click(main, "Close");
        assertTrue(main.isFinishing());
        assertEquals(TranslateService.class.getName(),
                shadowOf((Activity) main).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void menuOpensSettingsAndAutoManner() throws Exception {
        MainActivity main = launch();
        assertTrue(shadowOf((Activity) main).clickMenuItem(R.id.menu_settings));
        // Opening settings finishes the main screen, so auto manner is checked from a new launch.
        assertTrue(main.isFinishing());
        Host.next(SettingActivity.class);
        main = launch();
        shadowOf((Activity) main).clickMenuItem(R.id.menu_auto_manner);
        Host.next(AutoMannerListActivity.class);
    }
}
