package com.beldanex.musicplayer;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beldanex.musicplayer.activity.MainActivity;
import com.beldanex.musicplayer.media.PlayerState;
import com.beldanex.musicplayer.media.PlayerUtils;
import com.prio.music.player.zm.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.time.Duration;

import host.Device;
import host.Music;
import host.Screen;

/**
 * The app started as Android starts it, on a device whose media store holds three songs:
 * Evening Rain (Ann, Second Wind, 4 s), Morning Light (Ann, First Light, 5 s) and Night Drive
 * (Bob, First Light, 6 s), with the media store ids 1, 2 and 3.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected Device device;
    protected ActivityController<MainActivity> app;
    protected MainActivity activity;
    protected File music;

    @Before
    public void startApp() throws Exception {
        newProcess();
        music = folder.newFolder("Music");
        Music.song(music, "Evening Rain", 4, "Ann", "Second Wind");
        Music.song(music, "Morning Light", 5, "Ann", "First Light");
        Music.song(music, "Night Drive", 6, "Bob", "First Light");
        device = new Device(music);
        app = Robolectric.buildActivity(MainActivity.class).setup();
        activity = app.get();
        device.settle();
    }

    /** Closes the app's screen and opens the app again, as a user does, on the same device. */
    protected void restart() {
        app.pause().stop().destroy();
        app = Robolectric.buildActivity(MainActivity.class).setup();
        activity = app.get();
        device.settle();
    }

    /** The player's state is static, as in one app process, and outlives each test's app. */
    protected static void newProcess() {
        PlayerState.queue.clear();
        PlayerState.shuffleOrder.clear();
        PlayerState.currentPosition = -1;
        PlayerState.currentSongId = -1;
        PlayerState.isPaused = true;
        PlayerState.isPlaying = false;
        PlayerState.completed = true;
        PlayerState.shuffle = false;
        PlayerState.repeatOne = false;
        PlayerState.repeatAll = false;
        PlayerState.songListId = 0;
        PlayerState.songListType = 0;
    }

    protected SharedPreferences prefs() {
        return PlayerUtils.getPreferences(device.app);
    }

    protected void tap(String... keys) {
        for (String key : keys) {
            Screen.tap(key);
            device.settle();
        }
    }

    /** Opens the menu of the shown list row that shows title, with the row's more button. */
    protected void openMenuOf(String title) {
        for (View window : Device.windows()) {
            View row = rowOf(window, title);
            if (row != null) {
                row.findViewById(R.id.more_action).performClick();
                device.settle();
                return;
            }
        }
        throw new IllegalArgumentException("no row shows " + title);
    }

    private static View rowOf(View view, String title) {
        if (!view.isShown() || !(view instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            ArrayList<View> found = new ArrayList<>();
            child.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
            if (view instanceof RecyclerView && !found.isEmpty() && child.getGlobalVisibleRect(new Rect())) {
                return child;
            }
            View row = rowOf(child, title);
            if (row != null) {
                return row;
            }
        }
        return null;
    }

    protected void swipeLeft(String key) {
        Screen.swipeLeft(key);
        device.settle();
    }

    protected void type(String text) {
        Screen.type(null, text);
        device.settle();
    }

    protected void back() {
        activity.onBackPressed();
        device.settle();
    }

    protected void waitSeconds(double seconds) {
        device.wait(Duration.ofMillis((long) (seconds * 1000)));
    }

    protected String screen() {
        return Screen.text();
    }

    /** The song that the player panel shows. */
    protected String playerTitle() {
        return ((TextView) activity.findViewById(R.id.playback_song_title)).getText().toString();
    }
}
