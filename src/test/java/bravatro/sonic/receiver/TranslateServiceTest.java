/*
 * Tests TranslateService and LockVolume, which return locked streams to their stored levels, and
 * the service's shake handling, which opens MainActivity. Each test starts with a fresh database
 * and a fake accelerometer registered with the shadow SensorManager, so a service created
 * afterwards can listen to it. shake() feeds y-axis readings to the registered listeners, lock()
 * writes the two preferences that lock a stream, and openedMain() takes the next started activity
 * from the queue. The last tests send screen-off and user-present broadcasts.
 */
package bravatro.sonic.receiver;

import static bravatro.sonic.Host.app;
import static bravatro.sonic.Host.audio;
import static bravatro.sonic.Host.idle;
import static bravatro.sonic.Host.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.provider.Settings;

import bravatro.sonic.Host;
import bravatro.sonic.database.AutoMannerDto;
import bravatro.sonic.database.Dao;
import bravatro.sonic.main.LockVolume;
import bravatro.sonic.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** TranslateService keeps locked volumes and opens the app on a shake; UserPresentReceiver restarts it. */
@RunWith(RobolectricTestRunner.class)
public class TranslateServiceTest {
    /**
     * A new sensor is made for each test, because events are delivered only to listeners
     * registered for this instance.
     */
    private Sensor accelerometer;

    @Before
    public void device() {
        Host.freshDatabase();
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors()).addSensor(accelerometer);
    }

    private static SensorManager sensors() {
        return (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Each value becomes one event with x and z set to 0, so only the y axis changes between
     * readings.
     */
    private void shake(float... ys) {
        for (float y : ys) {
            shadowOf(sensors()).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{0, y, 0}).build());
        }
    }

    private static boolean openedMain() {
        // Takes the next entry off the queue of started activities, so repeated calls check
        // successive launches.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        return intent != null && intent.getComponent().getClassName().equals(MainActivity.class.getName());
    }

    private static void lock(String stream, int level) {
        // A stream is locked by a flag key and a level key, both built from the same stream name.
        // commit() writes them at once, so a service created on the next line sees them.
        prefs().edit().putBoolean("pref_lock_" + stream, true).putInt("pref_volume_" + stream, level).commit();
    }

    @Test
    public void lockedStreamsGoBackAtStartOnChangeAndAtStop() {
        lock("media", 5);
        lock("ringtone", 4);
        audio().setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        audio().setStreamVolume(AudioManager.STREAM_ALARM, 3, 0);
        // Only onCreate runs here; it already raises media from 2 to its locked 5 and shows a
        // toast.
        ServiceController<TranslateService> service = Robolectric.buildService(TranslateService.class).create();
        assertEquals(5, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(ShadowToast.showedToast("Media is locked"));

        // the system writes a changed volume to Settings.System, which the observers watch
        audio().setStreamVolume(AudioManager.STREAM_RING, 1, 0);
        // The shadow AudioManager alone does not notify observers, so the test also writes the
        // setting; idle() then runs the observer, which puts the ring stream back to 4.
        Settings.System.putInt(app().getContentResolver(), Settings.System.VOLUME_RING, 1);
        idle();
        assertEquals(4, audio().getStreamVolume(AudioManager.STREAM_RING));

        audio().setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        // Destroying the service puts media back to 5 again. The unlocked alarm keeps its 3, and
        // the volume observer is unregistered.
        service.destroy();
        assertEquals(5, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(3, audio().getStreamVolume(AudioManager.STREAM_ALARM));
        assertTrue(shadowOf(app().getContentResolver()).getContentObservers(Settings.System.getUriFor(Settings.System.VOLUME_RING)).isEmpty());
    }

    @Test
    public void lockRulesKeepMutedStreamsOutsideNormalMode() {
        lock("ringtone", 4);
        lock("media", 5);
        audio().setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // LockVolume is called directly here, with no service running.
        new LockVolume().lockAll(app());
        // a muted ringtone outside normal mode stays muted; media is raised unless custom mute is on
        assertEquals(0, audio().getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(5, audio().getStreamVolume(AudioManager.STREAM_MUSIC));

        prefs().edit().putBoolean("pref_custom_media", true).commit();
        audio().setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        // With custom mute on, a media stream at 0 is left at 0 and not raised to its locked 5.
        new LockVolume().lockMedia(app());
        assertEquals(0, audio().getStreamVolume(AudioManager.STREAM_MUSIC));

        audio().setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // Toasts are cleared so that the later count covers only the final lockAll call.
        ShadowToast.reset();
        new LockVolume().lockAll(app());
        // Back in normal mode, the ring stream muted earlier is raised from 0 to its locked 4.
        assertEquals(4, audio().getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(5, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
        // nothing left to put back: no toast
        ShadowToast.reset();
        new LockVolume().lockAll(app());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void twoConsecutiveShakesOpenTheApp() {
        // Created with the default sensitivity, which the threshold comment below uses as 13.
        Robolectric.buildService(TranslateService.class).create();
        // threshold (20 - 13) * 0.5 = 3.5 from the first reading's base of 5
        shake(9, 5);
        assertTrue(openedMain());
        // a calm reading between two shakes disarms; a launch disarms too
        shake(9, 10, 5, 9, 5);
        assertTrue(openedMain());
        // The five readings opened MainActivity only once, so no second launch is queued.
        assertNull(shadowOf(app()).getNextStartedActivity());

        // At sensitivity 20 the same formula gives a threshold of (20 - 20) * 0.5 = 0, so readings
        // of 5.5 and 6 are enough. A second service is created so that it reads the new value.
        prefs().edit().putInt("sheikh_senser", 20).commit();
        Robolectric.buildService(TranslateService.class).create();
        shake(5.5f, 6);
        assertTrue(openedMain());
    }

    @Test
    public void shakeOverAnExcludedAppDoesNothing() {
        // Makes a task whose top activity belongs to com.example.game, and stores that package as
        // excluded by inserting it with its flag set to true.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.example.game", "com.example.game.Play");
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = "com.example.game";
        new Dao(app()).insert(Collections.singletonList(info), new boolean[]{true});

        Robolectric.buildService(TranslateService.class).create();
        // The same readings that open the app in the previous test open nothing while the excluded
        // app is on top.
        shake(9, 5, 9, 5);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void shakeOffInSettingsListensToNothing() {
        prefs().edit().putBoolean("pref_sheikh_enable", false).commit();
        Robolectric.buildService(TranslateService.class).create();
        // With shake turned off, the service registers no sensor listener at all.
        assertTrue(shadowOf(sensors()).getListeners().isEmpty());
    }

    @Test
    public void screenOffStopsTheService() {
        Robolectric.buildService(TranslateService.class).create();
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // idle() delivers the broadcast; the service then shows up as stopped.
        idle();
        assertEquals(TranslateService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void unlockStartsTheServiceAndSetsTheNextAlarm() {
        // One auto-manner row is stored so that the receiver has an entry to schedule an alarm
        // for.
        new Dao(app()).insert(new AutoMannerDto(730, 1, 0, 1));
        app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle();
        assertEquals(TranslateService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        // The user-present broadcast both starts the service and schedules an alarm.
        assertNotNull(shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }
}
