/*
 * Drives the app under Robolectric the way a user would. launch finds the launcher activity in the
 * manifest, starts it against a fresh database and runs the main looper. fromMenu, click and next
 * then move between screens by following the intents the app fires itself. next checks the last
 * started activity against the expected class before building it, so a test fails if the app
 * opened some other screen. app, audio and prefs return the application, its AudioManager and the
 * default SharedPreferences, so tests can read the state the code changed.
 */
package bravatro.sonic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import bravatro.sonic.database.Dao;
import bravatro.sonic.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

/** Test helper: the app's start as the launcher makes it, and the device state the tests read. */
public final class Host {
    private Host() {
    }

    /** Starts the launcher activity of the app's manifest and lets its delayed set-up run. */
    public static MainActivity launch() throws Exception {
        freshDatabase();
        // Resolving through the package manager keeps the test on whatever activity the manifest
        // names as launcher; the cast below fails if that is not MainActivity.
        Intent intent = app().getPackageManager().getLaunchIntentForPackage("bravatro.sonic");
        Class<? extends Activity> start = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        MainActivity main = (MainActivity) Robolectric.buildActivity(start, intent).setup().get();
        idle();
        return main;
    }

    /** Dao's helper is static, built from the first context: gives each test its own database. */
    public static void freshDatabase() {
        // Clearing the static field makes the next Dao build its helper from the current test's
        // application.
        ReflectionHelpers.setStaticField(Dao.class, "dbHelper", null);
    }

    public static void idle() {
        // Runs main-looper tasks posted up to 600 ms ahead, which covers the delayed set-up and
        // dialog work the tests wait on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static AudioManager audio() {
        return (AudioManager) app().getSystemService(Application.AUDIO_SERVICE);
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** Launches the app and picks an item of MainActivity's options menu; returns the screen it opens. */
    public static <T extends Activity> T fromMenu(int item, Class<T> opened) throws Exception {
        shadowOf((Activity) launch()).clickMenuItem(item);
        return next(opened);
    }

    /** Taps the view of the activity that shows this text. */
    public static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first match and throws if no view shows the text.
        found.get(0).performClick();
        idle();
    }

    /** The activity that the app asked to start last, built and resumed. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Class<T> expected) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // Compares class names from the intent, so starting any other screen fails here with its
        // name in the message.
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return activity;
    }
}
