/*
 * Drives SettingActivity, opened from MainActivity's menu, through its preference list as a user
 * would. It checks stored values, the auto-manner notification, the checkboxes that depend on
 * others, and the rows that MainActivity hides afterwards. It also covers the shake-sensitivity
 * screen fed by fake accelerometer events, a branch taken only when SDK_INT is 10, and the
 * excluded-apps list, which loads behind a progress dialog and is stored through Dao. The helpers
 * tap(), box() and entry() find a preference and click its list row.
 */
package bravatro.sonic.setting;

import static bravatro.sonic.Host.app;
import static bravatro.sonic.Host.click;
import static bravatro.sonic.Host.idle;
import static bravatro.sonic.Host.next;
import static bravatro.sonic.Host.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.provider.Settings;
import android.text.SpannedString;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import bravatro.sonic.Host;
import bravatro.sonic.R;
import bravatro.sonic.database.AutoMannerDto;
import bravatro.sonic.database.Dao;
import bravatro.sonic.main.MainActivity;
import bravatro.sonic.receiver.TranslateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/** The settings screen, shake sensitivity and excluded apps, from MainActivity's menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Taps the preference's row in the settings list, as a user does. */
    private static void tap(SettingActivity settings, Preference preference) {
        // The row is found by identity against the adapter's items and clicked through the
        // ListView, so the preference's own click handling runs. idle() then runs whatever the
        // click posted. A preference that is not listed fails with its key.
        ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError(preference.getKey());
    }

    private static CheckBoxPreference box(SettingActivity settings, int key) {
        // The key is given as a string resource id; a preference that is not a CheckBoxPreference
        // fails the cast.
        return (CheckBoxPreference) settings.findPreference(settings.getString(key));
    }

    private static Preference entry(SettingActivity settings, int title) {
        // Entries that are not checkboxes are found by their title text; the first match wins, and
        // an item with a null title would throw.
        for (int i = 0; i < settings.getListView().getAdapter().getCount(); i++) {
            Preference preference = (Preference) settings.getListView().getAdapter().getItem(i);
            if (settings.getString(title).equals(preference.getTitle().toString())) {
                return preference;
            }
        }
        throw new AssertionError(title);
    }

    @Test
    public void checkboxesStoreTheirValuesAndTheScreensFollow() throws Exception {
        Host.freshDatabase();
        // One stored auto-manner row makes the notification count read 1.
        new Dao(app()).insert(new AutoMannerDto(1200, 0, 0, 1));
        SettingActivity settings = Host.fromMenu(R.id.menu_settings, SettingActivity.class);
        // Opening the settings screen stops TranslateService.
        assertEquals(TranslateService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        // These checkboxes must all be checked on a fresh install.
        int[] defaultsOn = {R.string.pref_auto_notification_set_enable, R.string.pref_auto_notification_action_enable,
                R.string.pref_change_play_enable, R.string.pref_sheikh_enable, R.string.pref_hide_media,
                R.string.pref_hide_ringtone, R.string.pref_hide_notification, R.string.pref_hide_voice_call,
                R.string.pref_hide_alarm, R.string.pref_hide_system};
        for (int key : defaultsOn) {
            assertTrue(box(settings, key).isChecked());
        }
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Turning auto notification off cancels notification 391; turning it back on posts it
        // again, with a count taken from the single stored row.
        tap(settings, box(settings, R.string.pref_auto_notification_set_enable));
        assertNull(shadowOf(notifications).getNotification(391));
        tap(settings, box(settings, R.string.pref_auto_notification_set_enable));
        assertEquals("Auto manner: 1 set", shadowOf(notifications).getNotification(391).tickerText.toString());

        // pref_custom_media can be switched only once custom_main is on. Turning custom_main off
        // unchecks media and stores custom_alarm as false; the default of true in the read proves
        // the false was written.
        tap(settings, box(settings, R.string.pref_custom_main));
        tap(settings, box(settings, R.string.pref_custom_media));
        assertTrue(prefs().getBoolean("pref_custom_media", false));
        tap(settings, box(settings, R.string.pref_custom_main));
        assertFalse(box(settings, R.string.pref_custom_media).isChecked());
        assertFalse(prefs().getBoolean("pref_custom_alarm", true));

        // This checkbox is on by default, so this tap unchecks it; back in MainActivity, the alarm
        // row is then GONE while the system row stays VISIBLE.
        tap(settings, box(settings, R.string.pref_hide_alarm));
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        MainActivity main = next(MainActivity.class);
        assertEquals(View.GONE, main.getCurrentActivity().findViewById(R.id.linear_alarm).getVisibility());
        assertEquals(View.VISIBLE, main.getCurrentActivity().findViewById(R.id.linear_system).getVisibility());
    }

    @Test
    public void shakeSensitivityIsStoredAndTwoShakesOpenTheTestScreen() throws Exception {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is registered before the sensitivity screen opens, so the screen can
        // listen to it.
        shadowOf(sensors).addSensor(accelerometer);
        SettingActivity settings = Host.fromMenu(R.id.menu_settings, SettingActivity.class);
        tap(settings, entry(settings, R.string.shake_sensitivity));
        // The screen is built from the intent that the tap started, so it gets the same extras.
        ActivityController<SettingSheikhSenserActivity> screen = Robolectric.buildActivity(
                SettingSheikhSenserActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
        SettingSheikhSenserActivity senser = screen.get();
        SeekBar bar = senser.findViewById(R.id.seekBar_sheikh_senser);
        // Defaults to 13 on a scale of 0 to 20.
        assertEquals(13, bar.getProgress());
        assertEquals(20, bar.getMax());
        bar.setProgress(18);
        // threshold (20 - 18) * 0.5 = 1 from the base of 5
        for (float y : new float[]{6.5f, 5}) {
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{0, y, 0}).build());
        }
        SheikhTestActivity test = next(SheikhTestActivity.class);
        // Pausing unregisters the screen's sensor listener, and resuming registers it again.
        screen.pause();
        assertFalse(shadowOf(sensors).hasListener(senser));
        assertEquals(3, test.getTabHost().getTabWidget().getTabCount());
        // The third tab sets the ringer to silent.
        test.getTabHost().getTabWidget().getChildTabViewAt(2).performClick();
        assertEquals(AudioManager.RINGER_MODE_SILENT, Host.audio().getRingerMode());
        click(test, "Close");
        assertTrue(test.isFinishing());
        screen.resume();
        assertTrue(shadowOf(sensors).hasListener(senser));

        click(senser, senser.getString(android.R.string.cancel));
        assertTrue(senser.isFinishing());
        // onDestroy is called directly; it stores the slider's 18 even though the screen was
        // closed with cancel.
        senser.onDestroy();
        assertEquals(18, prefs().getInt("sheikh_senser", -1));
    }

    @Test
    public void androidTwoPointThreeAlsoLinksNotificationToRingtone() {
        Settings.System.putInt(app().getContentResolver(), "notifications_use_ring_volume", 1);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 10 only while the activity is set up and is restored in the finally
        // block, so later tests see the real value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 10);
        SettingActivity settings;
        try {
            settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        CheckBoxPreference link = box(settings, R.string.pref_volume_link_enable);
        // The checkbox starts checked because the system setting was 1.
        assertTrue(link.isChecked());
        tap(settings, link);
        // Unchecking it writes 0 back to the system setting.
        assertEquals(0, Settings.System.getInt(app().getContentResolver(), "notifications_use_ring_volume", -1));
    }

    private static ListView loadApps(SettingAppEnableActivity apps) throws Exception {
        // A progress dialog is shown while the apps load off the main thread.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        ListView list = apps.findViewById(R.id.list_appEnable);
        // Polls for at most 500 × 10 ms = 5 s, idling the main looper each time so the result can
        // reach the list.
        for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // populateItems() creates the row views, so getChildAt() returns rows.
        shadowOf(list).populateItems();
        return list;
    }

    @Test
    public void excludedAppsAreListedToggledAndStored() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(new ComponentName("com.example.game", "com.example.game.Play"))
                .nonLocalizedLabel = new SpannedString("Game");
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(
                new ComponentName("com.example.game", "com.example.game.Play"), new IntentFilter(launcher.getAction()) {{
                    addCategory(Intent.CATEGORY_LAUNCHER);
                }});
        SettingActivity settings = Host.fromMenu(R.id.menu_settings, SettingActivity.class);
        tap(settings, entry(settings, R.string.shake_disable_app));
        SettingAppEnableActivity apps = next(SettingAppEnableActivity.class);
        ListView list = loadApps(apps);
        // The list shows two launcher entries, one of them the game registered above.
        assertEquals(2, list.getCount());
        // The order of the entries is not fixed, so the game's position is looked up.
        int game = "com.example.game".equals(((ResolveInfo) list.getItemAtPosition(0))
                .activityInfo.packageName) ? 0 : 1;
        View row = list.getChildAt(game);
        assertNotNull(((ImageView) row.findViewById(R.id.img_icon)).getDrawable());
        assertEquals("Game", ((TextView) row.findViewById(R.id.txt_title)).getText().toString());
        // Clicking the row toggles its checkbox on.
        list.performItemClick(row, game, game);
        assertTrue(((CheckBox) row.findViewById(R.id.check_enable)).isChecked());
        // OK stores the checked states and finishes the activity; afterwards the game is stored as
        // excluded and bravatro.sonic is not.
        click(apps, apps.getString(android.R.string.ok));
        assertTrue(apps.isFinishing());
        assertTrue(new Dao(app()).getSettingCheckd("com.example.game"));
        assertFalse(new Dao(app()).getSettingCheckd("bravatro.sonic"));

        apps = Robolectric.buildActivity(SettingAppEnableActivity.class).setup().get();
        list = loadApps(apps);
        // A newly opened list shows the stored state.
        assertTrue(((CheckBox) list.getChildAt(game).findViewById(R.id.check_enable)).isChecked());
        click(apps, "Uncheck all");
        // The rows are populated again so that they show the cleared checkboxes.
        shadowOf(list).populateItems();
        assertFalse(((CheckBox) list.getChildAt(game).findViewById(R.id.check_enable)).isChecked());
        // Cancel discards the uncheck, so the stored flag stays true.
        click(apps, apps.getString(android.R.string.cancel));
        assertTrue(new Dao(app()).getSettingCheckd("com.example.game"));
    }
}
