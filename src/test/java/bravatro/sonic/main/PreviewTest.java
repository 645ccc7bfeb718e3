/*
 * Checks which sliders on the normal tab preview a sound while they are touched. Before each test,
 * media info is registered for the three default sound URIs so the shadow media players can load
 * them, and a create listener records every player made. touch() drives the slider's change
 * listener directly, samples the newest player between start and stop, and checks that the player
 * is released afterwards.
 */
package bravatro.sonic.main;

import static bravatro.sonic.Host.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.SeekBar;

import bravatro.sonic.Host;
import bravatro.sonic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** Touching the ringtone, notification or alarm slider on the normal tab plays its sound. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    /**
     * Filled by the create listener; touch() clears it first, so it holds only the players made by
     * one touch.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void deviceHasDefaultSounds() {
        for (Uri uri : new Uri[]{Settings.System.DEFAULT_RINGTONE_URI,
                Settings.System.DEFAULT_NOTIFICATION_URI, Settings.System.DEFAULT_ALARM_ALERT_URI}) {
            // MediaInfo(1000, 0) gives each sound a 1000 ms duration and no preparation delay, so
            // a player can start at once.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Host.app(), uri), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        // The listener is called for every MediaPlayer created while the test runs.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** Touches and releases the slider, which must release the player; returns its state while touched. */
    private State touch(MainActivity main, int id) {
        SeekBar bar = main.getCurrentActivity().findViewById(id);
        players.clear();
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        // Null means the touch created no player. Otherwise the state is read while the finger is
        // still down, before the stop callback can release the player.
        State playing = players.isEmpty() ? null : players.get(players.size() - 1).getState();
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        if (playing != null) {
            // A released MediaPlayer is in the END state, so this checks that lifting the finger
            // releases the player.
            assertEquals(State.END, players.get(players.size() - 1).getState());
        }
        return playing;
    }

    @Test
    public void slidersPlayTheirSoundUntilReleased() throws Exception {
        // The ring stream is given a non-zero level before the activity is launched.
        Host.audio().setStreamVolume(AudioManager.STREAM_RING, 4, 0);
        MainActivity main = launch();
        assertEquals(State.STARTED, touch(main, R.id.seekBar_ringtone));
        assertEquals(State.STARTED, touch(main, R.id.seekBar_notification));
        assertEquals(State.STARTED, touch(main, R.id.seekBar_alarm));
        // The media slider plays no preview, so no player is created and touch() returns null.
        assertEquals(null, touch(main, R.id.seekBar_media));
    }

    @Test
    public void previewOffInSettingsPlaysNothing() throws Exception {
        // The preference is written before launch so that the activity finds preview turned off.
        Host.prefs().edit().putBoolean("pref_change_play_enable", false).commit();
        MainActivity main = launch();
        assertEquals(null, touch(main, R.id.seekBar_ringtone));
        assertEquals(null, touch(main, R.id.seekBar_notification));
        // Checks that no player was created at all, not merely that none was started.
        assertTrue(players.isEmpty());
    }
}
