/*
 * Robolectric shadows that change how platform classes behave under test. The four empty Real
 * shadows define no methods, so the real TabActivity, ActivityGroup, TabHost and TabSpec code
 * runs. NoSdkSandbox answers a single static check. SharedAudioManager keeps one volume table
 * shared by every AudioManager of the current application.
 */
package bravatro.sonic.host;

import android.app.ActivityGroup;
import android.app.Application;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.TabHost;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Robolectric host set-up, not app code: shadows listed in robolectric.properties so that the
 * platform behaves here as on a device.
 */
public class HostShadows {

    /** Lets the real TabActivity run in place of Robolectric's fake. */
    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivity {
    }

    /** Lets the real ActivityGroup start the tabs' child activities. */
    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ShadowActivity {
    }

    /** Lets the real TabHost show its tabs and content. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    /** Lets the real TabSpec hand its indicator and content to the TabHost. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** The SDK sandbox check needs a system context that the host lacks; no intent is a sandbox's. */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
            isInAndroidSdk = false, minSdk = 34)
    public static class NoSdkSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            // Answering false for every intent lets activity starts go through as ordinary
            // activities.
            return false;
        }
    }

    /** Stream volumes are global on a device: one table for every AudioManager, new with each test's application. */
    @Implements(AudioManager.class)
    public static class SharedAudioManager extends ShadowAudioManager {
        /**
         * Static, so every AudioManager instance, including ones the app gets for itself, reads
         * and writes the same values.
         */
        private static final Map<Integer, Integer> volumes = new HashMap<>();
        private static Application owner;

        private static Map<Integer, Integer> volumes() {
            // A new application means a new test, so clearing the table here keeps volumes from
            // carrying over between tests.
            if (owner != RuntimeEnvironment.getApplication()) {
                owner = RuntimeEnvironment.getApplication();
                volumes.clear();
            }
            return volumes;
        }

        @Implementation
        @Override
        protected int getStreamVolume(int streamType) {
            Integer volume = volumes().get(streamType);
            // A stream never set in this test falls back to the default shadow's value.
            return volume != null ? volume : super.getStreamVolume(streamType);
        }

        @Implementation
        @Override
        protected void setStreamVolume(int streamType, int index, int flags) {
            // The default shadow is updated too, which keeps its own records in step; the map is
            // written after it and wins on reads.
            super.setStreamVolume(streamType, index, flags);
            volumes().put(streamType, index);
        }
    }
}
