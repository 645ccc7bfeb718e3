/*
 * Runs the auto-manner screens end to end. Each test seeds or creates entries and drives
 * AutoMannerListActivity and AutoMannerCreateActivity through taps, dialogs and keys. It then
 * reads the rows back through a new Dao. Entries keep the time as hour*100+minute and the weekdays
 * as a bit mask with Sunday in bit 0, so 2+32 means Monday and Friday and 0 shows as Once. Screens
 * are reached only through intents the app fires, and Host.next checks each one.
 */
package bravatro.sonic.automanner;

import static bravatro.sonic.Host.app;
import static bravatro.sonic.Host.click;
import static bravatro.sonic.Host.idle;
import static bravatro.sonic.Host.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import bravatro.sonic.Host;
import bravatro.sonic.R;
import bravatro.sonic.database.AutoMannerDto;
import bravatro.sonic.database.Dao;
import bravatro.sonic.drumpicker.TimeDrumPicker;
import bravatro.sonic.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** The auto-manner list, and creating and editing an entry, from MainActivity's menu. */
@RunWith(RobolectricTestRunner.class)
public class AutoMannerTest {

    /**
     * ListView creates its rows only during layout; populateItems makes the shadow build them, so
     * getChildAt can find the row at this position.
     */
    private static View row(Activity activity, int list, int position) {
        ListView view = activity.findViewById(list);
        shadowOf(view).populateItems();
        return view.getChildAt(position);
    }

    private static void openRepeat(Activity create) {
        ListView list = create.findViewById(R.id.list_cycle);
        // Row 0 of list_cycle is the repeat row; clicking it opens the weekday dialog, which the
        // tests then fetch as the latest AlertDialog.
        list.performItemClick(row(create, R.id.list_cycle, 0), 0, 0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<AutoMannerDto> entries() {
        // A new Dao on every call, so each read sees what the activities have committed.
        return new Dao(app()).getListData();
    }

    @Test
    public void listShowsEntriesAndSavesTogglesOnClose() throws Exception {
        // Needed before this test's first Dao so the static helper is built from this test's
        // application, not one left over from an earlier test.
        Host.freshDatabase();
        new Dao(app()).insert(new AutoMannerDto(2215, 2, 0, 1));
        // 07:30, mode 1, Monday and Friday; the test expects it as row 0 even though it was
        // inserted second.
        new Dao(app()).insert(new AutoMannerDto(730, 1, 2 + 32, 1));
        AutoMannerListActivity list = Host.fromMenu(R.id.menu_auto_manner, AutoMannerListActivity.class);
        View first = row(list, R.id.list_autoManner, 0);
        assertEquals("07:30", text(first, R.id.txt_time));
        assertEquals("Vibrate", text(first, R.id.txt_mode));
        assertEquals("Mon, Fri", text(first, R.id.txt_weeks));
        assertEquals("Once", text(row(list, R.id.list_autoManner, 1), R.id.txt_weeks));

        // Only the first row's toggle is tapped; the database is read after Close has returned to
        // MainActivity.
        first.findViewById(R.id.tgl_autoEnable).performClick();
        click(list, "Close");
        next(MainActivity.class);
        // Index 0 is expected to be the toggled 07:30 entry, so getListData returns rows in the
        // same order as the screen.
        assertFalse(entries().get(0).isEnable);
        assertTrue(entries().get(1).isEnable);
    }

    @Test
    public void tapEditsAndLongPressDeletesAfterConfirmation() throws Exception {
        Host.freshDatabase();
        new Dao(app()).insert(new AutoMannerDto(745, 2, 1, 1));
        new Dao(app()).insert(new AutoMannerDto(800, 0, 0, 1));
        AutoMannerListActivity list = Host.fromMenu(R.id.menu_auto_manner, AutoMannerListActivity.class);
        ListView view = list.findViewById(R.id.list_autoManner);
        // Calls the long-click listener directly on row 1, the 08:00 entry; the later edit shows
        // that 07:45 is the entry that remained.
        view.getOnItemLongClickListener().onItemLongClick(view, row(list, R.id.list_autoManner, 1), 1, 1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete this entry?", shadowOf(confirm).getMessage());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, entries().size());
        assertEquals(1, ((ListView) list.findViewById(R.id.list_autoManner)).getCount());

        // Tapping the remaining 07:45 row opens the editor, which must load its time, its mode as
        // the selected tab and its Sunday-only mask.
        shadowOf((ListView) list.findViewById(R.id.list_autoManner)).performItemClick(0);
        AutoMannerCreateActivity edit = next(AutoMannerCreateActivity.class);
        TimeDrumPicker picker = edit.findViewById(R.id.timepicker);
        assertEquals(7, (int) picker.getHour());
        assertEquals(45, (int) picker.getMinute());
        assertEquals(2, edit.getTabHost().getCurrentTab());
        assertEquals("Sun", text(row(edit, R.id.list_cycle, 0), R.id.txt_weeks));
        // Only the hour changes, so the 945 below shows that the minute, mode and weekdays survive
        // a save.
        picker.setHour(9);
        click(edit, "Save");
        next(AutoMannerListActivity.class);
        assertEquals(945, entries().get(0).iTime);
        assertEquals(2, entries().get(0).iMode);
        assertEquals(1, entries().get(0).getIntWeeks());
    }

    @Test
    public void newEntrySavesWhatTheScreenShows() throws Exception {
        AutoMannerListActivity list = Host.fromMenu(R.id.menu_auto_manner, AutoMannerListActivity.class);
        click(list, "New");
        AutoMannerCreateActivity create = next(AutoMannerCreateActivity.class);
        // A new entry starts at 12:30, which is saved unchanged below as 1230.
        assertEquals(12, (int) ((TimeDrumPicker) create.findViewById(R.id.timepicker)).getHour());
        assertEquals(30, (int) ((TimeDrumPicker) create.findViewById(R.id.timepicker)).getMinute());
        openRepeat(create);
        AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sun", days.getListView().getAdapter().getItem(0));
        // In this English list item 0 is Sunday, so items 1 and 5 are Monday and Friday, giving
        // mask 2+32.
        shadowOf(days).clickOnItem(1);
        shadowOf(days).clickOnItem(5);
        days.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Mon,Fri", text(row(create, R.id.list_cycle, 0), R.id.txt_weeks));
        // a day ticked and then cancelled is not saved
        openRepeat(create);
        // Item 3 is ticked and then dropped by Cancel, so the saved mask stays 34.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // Tab 1 picks mode 1, as the saved iMode confirms.
        create.getTabHost().getTabWidget().getChildTabViewAt(1).performClick();
        click(create, "Save");
        next(AutoMannerListActivity.class);

        AutoMannerDto saved = entries().get(0);
        assertEquals(1230, saved.iTime);
        assertEquals(1, saved.iMode);
        assertEquals(2 + 32, saved.getIntWeeks());
        assertTrue(saved.isEnable);
        // Saving also reschedules: the preference holds the id of the entry the alarm is set for,
        // here the only one.
        assertEquals(saved.i_ID, Host.prefs().getInt("pref_alarm_id", -1));
    }

    @Test
    public void backLeavesWithoutSaving() throws Exception {
        AutoMannerListActivity list = Host.fromMenu(R.id.menu_auto_manner, AutoMannerListActivity.class);
        click(list, "New");
        AutoMannerCreateActivity create = next(AutoMannerCreateActivity.class);
        // Back on each screen starts the previous one with a new intent, so next can catch the
        // list and then MainActivity.
        create.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        next(AutoMannerListActivity.class).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        next(MainActivity.class);
        assertTrue(entries().isEmpty());
    }

    @Test
    @Config(qualifiers = "ja-rJP")
    public void japaneseWeekdaysStartOnMonday() throws Exception {
        AutoMannerListActivity list = Host.fromMenu(R.id.menu_auto_manner, AutoMannerListActivity.class);
        click(list, "New");
        AutoMannerCreateActivity create = next(AutoMannerCreateActivity.class);
        openRepeat(create);
        AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
        // In Japanese the list starts on Monday, so item 0 is Monday and item 6 is Sunday.
        assertEquals(create.getString(R.string.monday), days.getListView().getAdapter().getItem(0));
        shadowOf(days).clickOnItem(0);
        shadowOf(days).clickOnItem(6);
        days.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        openRepeat(create);
        // Reopening the dialog and cancelling must leave the ticked days in place.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        click(create, "Save");
        next(AutoMannerListActivity.class);
        // Sunday stays in bit 0 whatever the display order, so Sunday plus Monday gives 1+2.
        assertEquals(1 + 2, entries().get(0).getIntWeeks());
    }
}
