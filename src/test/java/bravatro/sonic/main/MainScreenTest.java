/*
 * Launches MainActivity under Robolectric and prints, for each of the six volume rows on the first
 * tab, its label, value and maximum text, lock icon state and slider state. It then asserts that
 * each row is visible and that the tab host has three tabs with the first one, a
 * TabNormalActivity, selected.
 */
package bravatro.sonic.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import bravatro.sonic.Host;
import bravatro.sonic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README's start command: MainActivity as the launcher starts it, its first screen printed. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Each row holds five resource ids in a fixed column order: label string, value text, max
     * text, lock image and seek bar. The loop reads them by index, so a reordered column changes
     * what is looked up.
     */
    static final int[][] ROWS = {
            {R.string.media, R.id.txt_mediaValue, R.id.txt_mediaMax, R.id.img_mediaLock, R.id.seekBar_media},
            {R.string.ringtone, R.id.txt_ringtoneValue, R.id.txt_ringtoneMax, R.id.img_ringtoneLock, R.id.seekBar_ringtone},
            {R.string.notification, R.id.txt_notificationValue, R.id.txt_notificationMax, R.id.img_notificationLock, R.id.seekBar_notification},
            {R.string.voice_call, R.id.txt_voiceCallValue, R.id.txt_voiceCallMax, R.id.img_voiceCallLock, R.id.seekBar_voiceCall},
            {R.string.alarm, R.id.txt_alarmValue, R.id.txt_alarmMax, R.id.img_alarmLock, R.id.seekBar_alarm},
            {R.string.system, R.id.txt_systemValue, R.id.txt_systemMax, R.id.img_systemLock, R.id.seekBar_system},
    };

    @Test
    public void launcherStartShowsThreeTabsAndSixRows() throws Exception {
        MainActivity main = Host.launch();
        TabHost tabs = main.getTabHost();
        // Views are looked up in the activity hosted by the selected tab, not in MainActivity
        // itself.
        Activity tab = main.getCurrentActivity();
        // The names are indexed by getCurrentTab(), so they must follow the tab order; an index
        // above 2 throws.
        String[] names = {"normal", "vibrate", "silent"};
        System.out.println("Tab: " + names[tabs.getCurrentTab()] + " of " + tabs.getTabWidget().getTabCount());
        for (int[] row : ROWS) {
            SeekBar bar = tab.findViewById(row[4]);
            // The lock state is read from the resource the drawable was created from, through the
            // Robolectric shadow; any drawable other than lock_on prints as unlocked.
            boolean locked = shadowOf(((ImageView) tab.findViewById(row[3])).getDrawable()).getCreatedFromResId() == R.drawable.lock_on;
            // The value and max texts are joined with no separator, so the max text supplies its
            // own spacing.
            System.out.println(main.getString(row[0]) + ": " + ((TextView) tab.findViewById(row[1])).getText()
                    + ((TextView) tab.findViewById(row[2])).getText() + (locked ? " locked" : " unlocked")
                    + (bar.isEnabled() ? ", slider enabled" : ", slider disabled"));
            // Visibility is checked on the bar's parent container, which is the view that shows or
            // hides the whole row.
            assertEquals(View.VISIBLE, ((View) bar.getParent()).getVisibility());
        }
        assertEquals(3, tabs.getTabWidget().getTabCount());
        assertEquals(0, tabs.getCurrentTab());
        assertEquals(TabNormalActivity.class, tab.getClass());
    }
}
