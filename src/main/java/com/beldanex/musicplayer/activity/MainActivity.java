/*
 * Hosts the main screen: a drawer, a content area holding MainFragment or a pushed screen, a
 * sliding panel holding PlaySongFragment, and banner and interstitial ad slots. onStart binds and
 * starts PlaybackService, and onStop unbinds it. Playback updates reach the screen through the
 * static MainHandler, which onCreate sets and onDestroy clears. Each handled message goes to
 * playerFragment first and, for pause, play and song-change codes, then to the list visible in
 * content_layout. Player mode flags are copied from preferences into PlayerState while the views
 * are built, and the saved language is applied before the layout is inflated.
 */
package com.beldanex.musicplayer.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.prio.music.player.zm.R;
import com.beldanex.musicplayer.fragment.MainFragment;
import com.beldanex.musicplayer.fragment.PlaySongFragment;
import com.beldanex.musicplayer.fragment.SettingFragment;
import com.beldanex.musicplayer.fragment.SongListFragment;
import com.beldanex.musicplayer.media.PlayerState;
import com.beldanex.musicplayer.media.PlayerUtils;
import com.beldanex.musicplayer.model.Song;
import com.beldanex.musicplayer.service.PlaybackService;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import e.c.c.e0;
import e.c.c.k0;
import e.c.c.m0;
import e.c.c.v1.c_2;
import e.c.c.y1.b;
import e.c.c.y1.p;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * When the launching intent carries this action, setupSlidingPanel opens the player panel
     * expanded, but only if PlayerState has a current song.
     */
    public static final String ACTION_EXPANDED_PANEL = "action_expanded_panel";

    /**
     * Static, so code outside this activity can post to it. It holds the activity only weakly, and
     * it is null before onCreate and after onDestroy.
     */
    public static MainHandler mainHandler;

    private DrawerLayout drawerLayout;
    private SlidingUpPanelLayout slidingPanelLayout;
    private PlaySongFragment playerFragment;
    /**
     * Null until onServiceConnected runs, and not reset on disconnect or unbind. getPlaybackState
     * dereferences it, so it must not be called before the connection.
     */
    private PlaybackService playbackService;
    private SharedPreferences preferences;
    /**
     * Set from bindService's result in onStart and again on connection. onStop uses it to unbind
     * at most once per start.
     */
    private boolean serviceBound = false;

    /**
     * Starting at 0 makes the first interstitial pass the 20-second gap check, because the current
     * time minus 0 is far above 20000.
     */
    private long lastAdShownTime = 0;

    /**
     * Receives the long[] carried by MSG_PROGRESS and hands it only to the player fragment. The
     * lists are not touched.
     */
    private void updateQueue(long[] idQueue) {
        playerFragment.onProgressUpdate(idQueue);
    }

    /**
     * Refreshes the player, then whichever list is visible: MainFragment in content_layout,
     * otherwise a SongListFragment in layout_list_song of the screen in content_layout.
     */
    private void refreshPlayer() {
        playerFragment.onPlaybackChanged();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_layout);
        if (fragment instanceof MainFragment) {
            MainFragment mainFragment = (MainFragment) fragment;
            mainFragment.refreshCurrentPage();
        } else if (fragment != null) {
            Fragment listFragment = fragment.getChildFragmentManager().findFragmentById(R.id.layout_list_song);
            if (listFragment instanceof SongListFragment) {
                SongListFragment songListFragment = (SongListFragment) listFragment;
                songListFragment.notifyPlayingChanged();
            }
        }
    }

    /**
     * A Song in msg.obj means that one song changed. MainFragment then gets sendToCurrentPage, and
     * a nested SongListFragment drops it. A null obj reloads the current page or refreshes the
     * list's playing state instead.
     */
    private void handleFragmentMessage(Message msg) {
        playerFragment.updateSongInfo();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_layout);
        if (fragment instanceof MainFragment) {
            MainFragment mainFragment = (MainFragment) fragment;
            if (msg.obj != null) {
                mainFragment.sendToCurrentPage((Song) msg.obj);
            } else {
                mainFragment.reloadCurrentPage();
            }
        } else if (fragment != null) {
            Fragment listFragment = fragment.getChildFragmentManager().findFragmentById(R.id.layout_list_song);
            if (listFragment instanceof SongListFragment) {
                SongListFragment songListFragment = (SongListFragment) listFragment;
                if (msg.obj != null) {
                    songListFragment.removeSong((Song) msg.obj);
                } else {
                    songListFragment.refreshPlayingState();
                }
            }
        }
    }

    /**
     * Each mode flag is false when its key has never been saved. Because PlayerState is static,
     * these values stay in effect for the rest of the process.
     */
    private void loadPlayerSettings() {
        PlayerState.shuffle = preferences.getBoolean("pref_shuffle", false);
        PlayerState.repeatOne = preferences.getBoolean("pref_repeat_one", false);
        PlayerState.repeatAll = preferences.getBoolean("pref_repeat_all", false);
    }

    private void setupDrawer() {
        drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle's overrides only call super. Registering it as a drawer listener is what
        // makes it follow open and close events.
        androidx.appcompat.app.ActionBarDrawerToggle mDrawerToggle = new androidx.appcompat.app.ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawView) {
                super.onDrawerOpened(drawView);
            }

            @Override
            public void onDrawerClosed(View drawView) {
                super.onDrawerClosed(drawView);
            }
        };
        drawerLayout.addDrawerListener(mDrawerToggle);

        // All four drawer entries share this activity as their listener, and onClick tells them
        // apart by view id.
        View mView = findViewById(R.id.nav_setting);
        mView.setOnClickListener(this);
        mView = findViewById(R.id.nav_rate);
        mView.setOnClickListener(this);
        mView = findViewById(R.id.nav_feedback);
        mView.setOnClickListener(this);
        mView = findViewById(R.id.nav_more_app);
        mView.setOnClickListener(this);
    }

    private void showMainFragment() {
        // No back stack entry is added, so MainFragment is the base screen that onBackPressed
        // finishes from. commitAllowingStateLoss also lets the transaction run after the state has
        // been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_layout, MainFragment.newInstance()).commitAllowingStateLoss();
    }

    private void setupSlidingPanel() {
        slidingPanelLayout = findViewById(R.id.sliding_layout);

        // Example: the action arrives with an empty queue or with currentPosition at -1. The panel
        // then keeps its layout state and the fragment gets the plain newInstance().
        if (getIntent() != null && ACTION_EXPANDED_PANEL.equals(getIntent().getAction())) {
            if (!PlayerState.queue.isEmpty() && PlayerState.currentPosition != -1) {
                // Open the player expanded when there is a current song
                slidingPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                playerFragment = PlaySongFragment.newInstance(true);
            } else {
                playerFragment = PlaySongFragment.newInstance();
            }
        } else {
            playerFragment = PlaySongFragment.newInstance();
        }

        // playerFragment is assigned before the slide listener is added, so every callback below
        // finds it non-null.
        getSupportFragmentManager().beginTransaction().replace(R.id.dragView, playerFragment).commit();

        slidingPanelLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                playerFragment.onPanelSlide(slideOffset);
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // While the player is expanded the drawer is locked closed, so an edge swipe
                // cannot pull it over the player. Any other state unlocks it again.
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }
                playerFragment.applyPanelState(newState);
            }
        });
    }

    /**
     * The language saved in the settings, when there is one, becomes the locale of the app's
     * resources and of this screen's, so that the app shows it from its next start.
     */
    private void applyLanguage() {
        // With no saved language the method returns, and the device locale stays in use.
        String language = PlayerUtils.getPreferences(this).getString("pref_language", null);
        if (language == null) {
            return;
        }
        Locale.setDefault(new Locale(language));
        // The application-wide resources and this activity's own resources are both updated.
        // Strings read through either context then follow the chosen locale.
        for (Resources resources : new Resources[]{getApplicationContext().getResources(), getResources()}) {
            Configuration config = new Configuration(resources.getConfiguration());
            config.setLocale(Locale.getDefault());
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }

    private void initViews() {
        setupDrawer();
        // The flags are read from preferences, which onCreate sets before initViews runs.
        loadPlayerSettings();
        setupSlidingPanel();
    }

    public void openDrawer() {
        drawerLayout.openDrawer(Gravity.START);
    }

    public void collapsePanel() {
        slidingPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    public void updatePlayerState() {
        playerFragment.updateSongInfo();
    }

    /**
     * Unlike handleFragmentMessage, this acts only when content_layout itself holds a
     * SongListFragment, not one nested inside another fragment. isRemove chooses between dropping
     * the song and updating it.
     */
    public void showSong(Song song, boolean isRemove) {
        playerFragment.updateSongInfo();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_layout);
        if (fragment instanceof SongListFragment) {
            SongListFragment songListFragment = (SongListFragment) fragment;
            if (isRemove) {
                songListFragment.removeSong(song);
            } else {
                songListFragment.updateSong(song);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes layers in a fixed order: first the open drawer, then the expanded player,
        // then one pushed screen. Only when none of these applies does it finish the activity.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        } else if (slidingPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_setting:
                // The settings screen goes on the back stack, so Back pops it and returns to
                // MainFragment. The interstitial is offered on each visit and is limited by
                // showInterstitialAd's 20-second gap.
                getSupportFragmentManager().beginTransaction().replace(R.id.content_layout, SettingFragment.newInstance()).addToBackStack(null).commit();
                showInterstitialAd();
                break;
            case R.id.nav_feedback:
                PlayerUtils.sendFeedback(MainActivity.this, getString(R.string.app_name), "feedback@musicplayer.example");
                break;
            case R.id.nav_rate:
                PlayerUtils.rateApp(this, getPackageName());
                break;
            case R.id.nav_more_app:

                break;
        }
        // This runs for every id, including ones the switch does not handle, so any click in the
        // drawer closes it.
        drawerLayout.closeDrawers();
    }

    public int getPlaybackState() {
        return playbackService.getAudioSessionId();
    }

    public PlaybackService getPlaybackService() {
        return playbackService;
    }

    /**
     * On connection the local binder gives direct access to the service object in this process. A
     * disconnect only clears the flag.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            PlaybackService.LocalBinder binder = (PlaybackService.LocalBinder) service;
            playbackService = binder.getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            serviceBound = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before setContentView, so the layout inflated next reads its strings from the
        // updated locale.
        applyLanguage();
        setContentView(R.layout.activity_main);
// Cai config k0
        k0.k(this,
                getString(R.string.ironSource_app_key),
                k0.a.INTERSTITIAL);

        // The same k0.k call is repeated with the same app key, once for each of the two ad
        // formats used below, before those ads are set up.
        k0.k(this,
                getString(R.string.ironSource_app_key),
                k0.a.BANNER);

        // Khởi tạo và tải quảng cáo xen kẽ ngay từ đầu
        setupInterstitialAd();

        // Khởi tạo quảng cáo banner và thêm vào View
        setupBannerAd();

        // preferences must be assigned before initViews, because loadPlayerSettings reads it.
        preferences = PlayerUtils.getPreferences(MainActivity.this);

        initViews();
        // The handler is created after initViews, so messages that reach it find playerFragment
        // and the panel already in place.
        mainHandler = new MainHandler(this);
        showMainFragment();
    }

    @Override
    protected void onDestroy() {
        // Clearing the static field ensures that later posts through it no longer reach this
        // finished activity.
        mainHandler = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each k0 call is paired with the lifecycle: k0.G on pause here, and k0.H on resume.
        k0.G(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        k0.H(this);
        // A message with code 9 goes to the service only when a song is current, playing, and the
        // service reports itself running.
        if (PlayerState.currentSongId != -1 && PlayerState.isPlaying && PlaybackService.running) {
            PlaybackService.serviceHandler.sendEmptyMessage(9);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Bind to PlaybackService
        Intent intent = new Intent(this, PlaybackService.class);
        // bindService with BIND_AUTO_CREATE creates the service if needed. The separate
        // startService keeps it running after onStop unbinds.
        serviceBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        startService(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unbinding only when bound avoids the IllegalArgumentException that unbindService throws
        // for a connection that is not registered.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    public void setSlidingPanelState(SlidingUpPanelLayout.PanelState panelState) {
        slidingPanelLayout.setPanelState(panelState);
    }

    public void lockDrawer(int mode) {
        drawerLayout.setDrawerLockMode(mode);
    }

    public static class MainHandler extends Handler {
        /**
         * A weak reference, so queued messages do not keep a destroyed activity in memory.
         */
        WeakReference<MainActivity> activityRef;

        MainHandler(MainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The activity may already be gone when a message arrives
            MainActivity activity = activityRef != null ? activityRef.get() : null;
            if (activity == null) {
                return;
            }
            // Unknown codes are ignored. MSG_PROGRESS carries a long[], MSG_SONG_CHANGED a Song or null.
            switch (msg.what) {
                case PlaybackService.MSG_PAUSED:
                case PlaybackService.MSG_PLAYING:
                    activity.refreshPlayer();
                    break;
                case PlaybackService.MSG_PROGRESS:
                    activity.updateQueue((long[]) msg.obj);
                    break;
                case PlaybackService.MSG_SONG_CHANGED:
                    activity.handleFragmentMessage(msg);
                    break;
            }
        }
    }

    // ================== CÁC HÀM QUẢNG CÁO ==================

    private void setupBannerAd() {
        // The ad view is inserted at index 0 of the container and spans its full width.
        FrameLayout adBannerContainer = findViewById(R.id.ad_banner_container);
        m0 adView = k0.c(this, e0.n);
        adBannerContainer.addView(adView, 0, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));

        adView.setBannerListener(new b() {
            @Override
            public void p() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void a(c_2 error) {
                // On an error callback the container is emptied on the UI thread, which removes
                // the ad view from the screen.
                runOnUiThread(adBannerContainer::removeAllViews);
            }

            // Các hàm bắt buộc phải có
            @Override
            public void o() {}
            @Override
            public void g() {}
            @Override
            public void i() {}
            @Override
            public void n() {}
        });
        // k0.v is called with the view only after its listener is set, so callbacks for this view
        // reach the listener above.
        k0.v(adView);
    }

    private void setupInterstitialAd() {
        // Đăng ký lắng nghe sự kiện cho quảng cáo xen kẽ
        k0.T(new p() {
            // Its j() callback calls setupInterstitialAd again, which registers a new listener
            // through k0.T and calls k0.F once more.
            @Override
            public void j() {
                // Tải quảng cáo mới
                setupInterstitialAd();
            }

            // Các hàm bắt buộc phải có
            @Override
            public void h(c_2 adError) {}
            @Override
            public void b(c_2 adError) {}
            @Override
            public void p() {}
            @Override
            public void c() {}
            @Override
            public void k() {}
            @Override
            public void l() {}
        });

        k0.F();
    }

    public void showInterstitialAd() {
        // When k0.r() is false nothing is shown on this call, and the listener and k0.F() are set
        // up again for a later call.
        if (k0.r()) {
            // Kiểm tra nếu đã qua 20 giây kể từ lần hiển thị cuối cùng
            if (System.currentTimeMillis() - lastAdShownTime >= 20000) { // 20000 milliseconds = 20 seconds
                k0.i0();
                // The time is taken after k0.i0(), and the next call shows an ad only once 20000
                // ms have passed since then.
                lastAdShownTime = System.currentTimeMillis(); // Cập nhật thời gian hiển thị
            }
        } else {
            // Nếu quảng cáo không sẵn sàng, tải lại
            setupInterstitialAd();
        }
    }
}
