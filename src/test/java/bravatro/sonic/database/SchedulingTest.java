/*
 * Checks how Dao.alarmSet turns stored entries into one RTC_WAKEUP alarm plus an ongoing status
 * notification, and what happens when that alarm fires. Times are built from the real clock with
 * fromNow and hhmm, so entries fall before or after the current minute whenever the suite runs.
 * fireTime rebuilds the expected trigger, and idOf maps an hhmm time back to the row id, because
 * ids come from the autoincrement key.
 */
package bravatro.sonic.database;

import static bravatro.sonic.Host.app;
import static bravatro.sonic.Host.audio;
import static bravatro.sonic.Host.idle;
import static bravatro.sonic.Host.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;

import bravatro.sonic.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/** Dao.alarmSet schedules the soonest entry with its notification; AlarmReceiver applies it. */
@RunWith(RobolectricTestRunner.class)
public class SchedulingTest {
    private Dao dao;

    @Before
    public void database() {
        Host.freshDatabase();
        // freshDatabase runs first so this Dao's static helper belongs to this test's application.
        dao = new Dao(app());
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    private static Notification notification(int id) {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private static Calendar fromNow(int hours) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR_OF_DAY, hours);
        return calendar;
    }

    private static int hhmm(Calendar calendar) {
        // Packs the time the way entries store it: 14:05 becomes 1405.
        return calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);
    }

    /** The day's date plus some days, at its own hour and minute and one second, in seconds. */
    private static long fireTime(Calendar day, int plusDays) {
        Calendar calendar = (Calendar) day.clone();
        calendar.add(Calendar.DATE, plusDays);
        // Second 1 matches the trigger second the asserted alarms carry; milliseconds are dropped
        // by dividing by 1000 here and on the alarm side.
        calendar.set(Calendar.SECOND, 1);
        return calendar.getTimeInMillis() / 1000;
    }

    private static int idOf(int time) {
        for (AutoMannerDto dto : new Dao(app()).getListData()) {
            if (dto.iTime == time) {
                return dto.i_ID;
            }
        }
        // Fails the test when no entry has that time.
        throw new AssertionError(time);
    }

    @Test
    public void soonestEnabledEntryIsSetAndAllEnabledAreListed() {
        // a time already past today moves to tomorrow; a weekday entry waits for its weekday
        Calendar past = fromNow(-1);
        Calendar later = fromNow(3);
        Calendar inTwoDays = (Calendar) later.clone();
        inTwoDays.add(Calendar.DATE, 2);
        dao.insert(new AutoMannerDto(hhmm(past), 1, 0, 1));
        // Only the bit for the weekday two days ahead is set (DAY_OF_WEEK 1 is Sunday, in bit 0),
        // so this entry is due in two days at the later time.
        dao.insert(new AutoMannerDto(hhmm(later), 2, 1 << (inTwoDays.get(Calendar.DAY_OF_WEEK) - 1), 1));
        dao.alarmSet();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The past entry wins because tomorrow comes before the weekday entry.
        assertEquals(fireTime(past, 1), alarm.getTriggerAtMs() / 1000);
        assertEquals(idOf(hhmm(past)), prefs().getInt("pref_alarm_id", -1));
        Notification listed = notification(391);
        // Both enabled entries are counted in the ticker and listed one per line in the text.
        assertEquals("Auto manner: 2 set", listed.tickerText.toString());
        assertTrue((listed.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(2, listed.extras.getCharSequence(Notification.EXTRA_TEXT).toString().split("\n").length);

        // With the soonest entry off, alarmSet must fall back to the weekday entry two days ahead.
        dao.updateEnable(idOf(hhmm(past)), false);
        dao.alarmSet();
        assertEquals(fireTime(later, 2), alarms().getNextScheduledAlarm().getTriggerAtMs() / 1000);
    }

    @Test
    public void noEnabledEntryCancelsTheAlarmAndShowsZero() {
        dao.insert(new AutoMannerDto(1200, 0, 0, 1));
        dao.alarmSet();
        dao.updateEnable(idOf(1200), false);
        dao.alarmSet();
        // With nothing enabled the earlier alarm is removed, yet the notification stays and shows
        // zero.
        assertNull(alarms().peekNextScheduledAlarm());
        assertEquals("Auto manner: 0 set", notification(391).tickerText.toString());
    }

    @Test
    public void alarmAppliesVibrateTurnsAOneTimeEntryOffAndSetsTheNext() {
        // These go through the shared audio shadow, so the receiver's own AudioManager sees the
        // same values.
        audio().setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        audio().setStreamVolume(AudioManager.STREAM_RING, 4, 0);
        // With custom media on, vibrate first stores the media volume and then mutes it; the
        // normal entry restores it later.
        prefs().edit().putBoolean("pref_custom_media", true).commit();
        int vibrate = hhmm(fromNow(-2));
        int normal = hhmm(fromNow(-1));
        dao.insert(new AutoMannerDto(vibrate, 1, 0, 1));
        // 127 sets bits 0 to 6, so this normal entry repeats every day and stays enabled after it
        // fires.
        dao.insert(new AutoMannerDto(normal, 0, 127, 1));
        dao.alarmSet();
        // The vibrate entry, two hours in the past, is the first one due tomorrow, so the next
        // alarm fired applies it.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        idle();

        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio().getRingerMode());
        assertEquals(5, prefs().getInt("pref_volume_media", -1));
        assertEquals(0, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
        // With mask 0 the entry fires once and is then disabled, and the alarm moves on to the
        // normal entry.
        assertFalse(dao.getData(idOf(vibrate)).isEnable);
        assertEquals(idOf(normal), prefs().getInt("pref_alarm_id", -1));
        assertEquals("Vibrate mode was set by auto manner", notification(392).tickerText.toString());

        // the repeating normal entry puts the stored volumes back and stays on
        audio().setStreamVolume(AudioManager.STREAM_RING, 0, 0);
        // With this preference off and 392 cleared, the null check below shows that the second
        // firing posts no new notification.
        prefs().edit().putBoolean("pref_auto_notification_action_enable", false).commit();
        ((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(392);
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        idle();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio().getRingerMode());
        // Ring goes back to the stored 4, not the 0 set just above.
        assertEquals(4, audio().getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(5, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(dao.getData(idOf(normal)).isEnable);
        assertNull(notification(392));
    }

    @Test
    public void timeAndWeekdayMaskRoundTrip() {
        AutoMannerDto dto = new AutoMannerDto(705, 2, 1 + 32, 1);
        assertEquals(7, dto.getHour());
        assertEquals(5, dto.getMinute());
        assertEquals("07:05", dto.getStrTime());
        assertTrue(dto.flgWeeks[0] && dto.flgWeeks[5] && !dto.flgWeeks[6]);
        assertEquals(33, dto.getIntWeeks());
        assertEquals("Sun, Fri", dto.getStrWeeks(app(), " "));
        assertEquals("Once", new AutoMannerDto(705, 2, 0, 0).getStrWeeks(app(), " "));
    }

    @Test
    @Config(qualifiers = "ja-rJP")
    public void japaneseWeekdaysListMondayFirst() {
        assertEquals("Mon,Fri,Sun", new AutoMannerDto(705, 2, 1 + 2 + 32, 1).getStrWeeks(app(), ""));
    }
}
