/*
 * Drives the now-playing panel: a mini control bar for the collapsed state and a full player with
 * a two-page pager holding an album art page and a queue page, all read from the static fields of
 * PlayerState. Views are looked up in initViews from onViewCreated, after onCreate has read the
 * panel flag and preferences, so the public update methods must not run before the view exists.
 * Callers push changes in through updateSongInfo, onPlaybackChanged, onProgressUpdate,
 * applyPanelState and onPanelSlide. Button taps go out as PlaybackCommands intents. Shuffle and
 * repeat toggles are written to PlayerState, saved in preferences and broadcast to home-screen
 * widgets. Child pages are found by their pager tags and may be absent, so each use checks for
 * null.
 */
package com.beldanex.musicplayer.fragment;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prio.music.player.zm.R;
import com.beldanex.musicplayer.activity.MainActivity;
import com.beldanex.musicplayer.model.Song;
import com.beldanex.musicplayer.media.DialogUtils;
import com.beldanex.musicplayer.media.MediaHelper;
import com.beldanex.musicplayer.media.PlayerState;
import com.beldanex.musicplayer.media.PlayerUtils;
import com.beldanex.musicplayer.playback.PlaybackCommands;
import com.beldanex.musicplayer.receiver.MusicWidgetProvider;
import com.beldanex.musicplayer.service.PlaybackService;
import com.beldanex.musicplayer.view.CircleImageView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import me.relex.circleindicator.CircleIndicator;

public class PlaySongFragment extends Fragment implements View.OnClickListener {

    /**
     * Arguments key written by newInstance(boolean) and read in onCreate.
     */
    private static final String KEY_PANEL_EXPANDED = "panelExpanded";
    /**
     * The pager has two pages, and these page indexes also form the tags that locate the child
     * fragments.
     */
    private static final int PAGE_COUNT = 2;
    private static final int PAGE_PLAYER = 0;
    private static final int PAGE_QUEUE = 1;
    /**
     * When true, initViews applies the expanded state once the views exist, which hides the mini
     * controls.
     */
    private boolean panelExpanded = false;
    private TextView songTitle;
    private TextView songArtist;
    private TextView playbackSongTitle;
    private TextView playbackSongArtist;
    private ImageView playPauseButton;
    private ImageView playbackPlayPauseButton;
    private ImageView shuffleButton;
    private ImageView repeatButton;
    private CircleImageView playbackThumbnail;
    private ProgressBar progressBar;
    private View playbackControlsLayout;
    private View songBackground;
    private SharedPreferences preferences;

    private Animation rotateAnimation;

    /**
     * The repeat-one icon shows only when both flags are set, matching the cycle in toggleRepeat.
     * repeatOne set alone falls through to the no-repeat icon.
     */
    private void updateRepeatIcon() {
        if (PlayerState.repeatOne && PlayerState.repeatAll) {
            repeatButton.setImageResource(R.drawable.ic_repeat_one);
        } else if (PlayerState.repeatAll) {
            repeatButton.setImageResource(R.drawable.ic_repeat_all);
        } else {
            repeatButton.setImageResource(R.drawable.ic_non_repeat);
        }
    }

    private void updateShuffleIcon() {
        if (PlayerState.shuffle) {
            shuffleButton.setImageResource(R.drawable.ic_shuffle);
        } else {
            shuffleButton.setImageResource(R.drawable.ic_no_shuffle);
        }
    }

    /**
     * FragmentPagerAdapter tags its fragments "android:switcher:" plus the pager id, a colon and
     * the position, so this finds the queue page without holding a reference. Returns null before
     * the pager has created that page or if another type sits under the tag.
     */
    private QueueFragment getQueueFragment() {
        String tag = "android:switcher:" + R.id.view_pager + ":" + PAGE_QUEUE;
        Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);
        if (fragment instanceof QueueFragment) {
            return (QueueFragment) fragment;
        } else {
            return null;
        }
    }

    /**
     * Same tag lookup for page 0, the album art page, and callers must handle null.
     */
    private PlaybackFragment getAlbumArtFragment() {
        String tag = "android:switcher:" + R.id.view_pager + ":" + PAGE_PLAYER;
        Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);
        if (fragment instanceof PlaybackFragment) {
            return (PlaybackFragment) fragment;
        } else {
            return null;
        }
    }

    /**
     * The field assignments must come before updateSongInfo, which writes to them. The pager
     * adapter is set first, but its child fragments may not exist yet, so that call can skip them.
     */
    private void initViews(View view) {
        ViewPager pager = view.findViewById(R.id.view_pager);
        pager.setAdapter(new PlayerPagerAdapter(getChildFragmentManager()));
        CircleIndicator indicator = view.findViewById(R.id.circle_page_indicator);
        indicator.setViewPager(pager);

        playPauseButton = view.findViewById(R.id.iv_play_pause);
        playbackPlayPauseButton = view.findViewById(R.id.iv_play_pause_playback);
        songTitle = view.findViewById(R.id.song_title);
        playbackSongTitle = view.findViewById(R.id.playback_song_title);
        songArtist = view.findViewById(R.id.song_artist);
        playbackSongArtist = view.findViewById(R.id.playback_song_artist);
        playbackThumbnail = view.findViewById(R.id.playback_song_thumbnail);
        playbackControlsLayout = view.findViewById(R.id.playback_controls_layout);
        songBackground = view.findViewById(R.id.song_background);
        progressBar = view.findViewById(R.id.song_progress_normal);
        shuffleButton = view.findViewById(R.id.iv_shuffle);
        repeatButton = view.findViewById(R.id.iv_repeat);

        view.findViewById(R.id.btn_play_pause).setOnClickListener(this);
        view.findViewById(R.id.btn_play_pause_playback).setOnClickListener(this);
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        view.findViewById(R.id.btn_timer).setOnClickListener(this);
        view.findViewById(R.id.btn_next_song).setOnClickListener(this);
        view.findViewById(R.id.btn_pre_song).setOnClickListener(this);
        view.findViewById(R.id.btn_next_song_playback).setOnClickListener(this);
        view.findViewById(R.id.btn_pre_song_playback).setOnClickListener(this);
        view.findViewById(R.id.btn_shuffle).setOnClickListener(this);
        view.findViewById(R.id.btn_repeat).setOnClickListener(this);
        view.findViewById(R.id.ll_playback_control).setOnClickListener(this);

        // Loaded once and reused by updatePlayPauseState on songBackground.
        rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate1);

        updateSongInfo();

        if (panelExpanded) {
            applyPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }

    }

    /**
     * Sets no arguments bundle, so onCreate leaves panelExpanded false.
     */
    public static PlaySongFragment newInstance() {
        return new PlaySongFragment();
    }

    /**
     * The flag travels in the arguments bundle so that onCreate can read it back into panelExpanded.
     */
    public static PlaySongFragment newInstance(boolean panelExpanded) {
        Bundle args = new Bundle();
        args.putBoolean(KEY_PANEL_EXPANDED, panelExpanded);
        PlaySongFragment fragment = new PlaySongFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Cycles from no repeat to repeat all, then to repeat all plus repeat one, then back to no
     * repeat. The two steps that change repeatOne send message code 10, with the new repeatOne
     * value as obj, to PlaybackService.serviceHandler, which must already exist. The step to
     * repeat all sends no message. Both flags are saved afterward and the widgets refreshed.
     */
    private void toggleRepeat() {
        if (PlayerState.repeatAll) {
            if (PlayerState.repeatOne) {
                PlayerState.repeatAll = false;
                PlayerState.repeatOne = false;

                repeatButton.setImageResource(R.drawable.ic_non_repeat);
                // Update playback service
                PlaybackService.serviceHandler.sendMessage(
                        PlaybackService.serviceHandler.obtainMessage(10, false));
            } else {
                PlayerState.repeatOne = true;
                repeatButton.setImageResource(R.drawable.ic_repeat_one);
                // Update playback service
                PlaybackService.serviceHandler.sendMessage(
                        PlaybackService.serviceHandler.obtainMessage(10, true));
            }
        } else {
            PlayerState.repeatAll = true;
            repeatButton.setImageResource(R.drawable.ic_repeat_all);
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("pref_repeat_one", PlayerState.repeatOne);
        editor.putBoolean("pref_repeat_all", PlayerState.repeatAll);
        editor.apply();

        updateWidgets();
    }

    /**
     * The flag is flipped and saved before PlayerState.applyShuffle runs, so that call sees the
     * new value. The icon and widgets follow.
     */
    private void toggleShuffle() {
        PlayerState.shuffle = !PlayerState.shuffle;
        preferences.edit().putBoolean("pref_shuffle", PlayerState.shuffle).apply();
        PlayerState.applyShuffle();
        updateShuffleIcon();
        updateWidgets();
    }

    /**
     * When paused, both buttons get the ic_pause image and the background rotation stops. When
     * playing, they get ic_play and rotateAnimation restarts. The album art page, when it exists,
     * gets PlayerState.isPaused passed straight to setRotating.
     */
    private void updatePlayPauseState() {
        if (PlayerState.isPaused) {
            playPauseButton.setImageResource(R.drawable.ic_pause);
            playbackPlayPauseButton.setImageResource(R.drawable.ic_pause);
            songBackground.clearAnimation();
        } else {
            playPauseButton.setImageResource(R.drawable.ic_play);
            playbackPlayPauseButton.setImageResource(R.drawable.ic_play);
            songBackground.startAnimation(rotateAnimation);
        }

        PlaybackFragment playbackFragment = getAlbumArtFragment();
        if (playbackFragment != null) {
            playbackFragment.setRotating(PlayerState.isPaused);
        }
    }

    /**
     * Sends the standard widget update broadcast to MusicWidgetProvider with the ids of every
     * placed instance, so they redraw with the current state. With no widgets placed the id array
     * is empty. requireActivity throws if the fragment is detached.
     */
    private void updateWidgets() {
        ComponentName musicWidget = new ComponentName(requireActivity(), MusicWidgetProvider.class);
        int[] appWidgetIds = AppWidgetManager.getInstance(getActivity()).getAppWidgetIds(musicWidget);

        Intent updateIntent = new Intent(getActivity(), MusicWidgetProvider.class);
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

        requireActivity().sendBroadcast(updateIntent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            panelExpanded = getArguments().getBoolean(KEY_PANEL_EXPANDED);
        }

        // toggleRepeat and toggleShuffle need these preferences, and both run only from clicks on
        // views created after this.
        preferences = PlayerUtils.getPreferences(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_play_song, container, false);
    }

    /**
     * EXPANDED fades out and removes the mini controls. COLLAPSED only restores alpha and relies
     * on onPanelSlide to have made them visible again. Other states change nothing.
     */
    public void applyPanelState(SlidingUpPanelLayout.PanelState panelState) {
        if (panelState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            playbackControlsLayout.setAlpha(0);
            playbackControlsLayout.setVisibility(View.GONE);
        } else if (panelState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            playbackControlsLayout.setAlpha(1);
        }
    }

    /**
     * Alpha falls as the panel opens: slideOffset 0.25 gives 0.75 and 1 gives 0. The first slide
     * after an expanded state brings the GONE controls back.
     */
    public void onPanelSlide(float slideOffset) {
        if (playbackControlsLayout.getVisibility() == View.GONE) {
            playbackControlsLayout.setVisibility(View.VISIBLE);
        }

        playbackControlsLayout.setAlpha(1 - slideOffset);
    }

    /**
     * Refreshes the song display only when the queue is non-empty and currentPosition is below its
     * size; otherwise only the queue page is refreshed. A negative position is reset to the first
     * song, and the service is started with "action_init_player".
     */
    public void updateSongInfo() {
        if (!PlayerState.queue.isEmpty() && PlayerState.currentPosition < PlayerState.queue.size()) {

            if (PlayerState.currentPosition < 0) {
                PlayerState.currentPosition = 0;
                PlayerState.currentSongId = PlayerState.queue.get(0).getId();

                Intent serviceIntent = new Intent(getActivity(), PlaybackService.class);
                serviceIntent.setAction("action_init_player");
                requireActivity().startService(serviceIntent);
            }

            Song song = PlayerState.queue.get(PlayerState.currentPosition);

            songTitle.setText(song.getTitle());
            playbackSongTitle.setText(song.getTitle());

            songArtist.setText(song.getArtist());
            playbackSongArtist.setText(song.getArtist());

            // Update song cover
            PlaybackFragment playbackFragment = getAlbumArtFragment();

            // Show thumbnail
            Bitmap bitmap = ImageLoader.getInstance().loadImageSync(MediaHelper.getAlbumArtUri(song.getAlbumId()).toString());
            // bitmap comes from a synchronous load that returns only after the image arrives or
            // fails. A null result hides the mini thumbnail and is also handed to the album art
            // page as is.
            if (bitmap != null) {
                playbackThumbnail.setVisibility(View.VISIBLE);
                playbackThumbnail.setImageBitmap(bitmap);
            } else {
                playbackThumbnail.setVisibility(View.GONE);
            }

            if (playbackFragment != null) {
                playbackFragment.setThumbnail(bitmap);
            }

            // These icons are refreshed only when a song is shown.
            updatePlayPauseState();
            updateShuffleIcon();
        }

        // Update queue list
        QueueFragment queueFragment = getQueueFragment();
        if (queueFragment != null) {
            queueFragment.refreshAdapter();
        }
    }

    /**
     * Reads only progress[0] and progress[1], so the array needs at least two elements. The album
     * art page receives the whole array first.
     */
    public void onProgressUpdate(long[] progress) {
        // Update song cover progress
        PlaybackFragment playbackFragment = getAlbumArtFragment();
        if (playbackFragment != null) {
            playbackFragment.updateProgress(progress);
        }

        // Update progress bar
        int progressValue = PlayerUtils.getProgressPercent(progress[0], progress[1]);
        progressBar.setProgress(progressValue);
    }

    /**
     * Refreshes state that can change without a new song: the queue highlight plus the three
     * control icons. Title, artist and art are left to updateSongInfo.
     */
    public void onPlaybackChanged() {
        QueueFragment queueFragment = getQueueFragment();
        if (queueFragment != null) {
            queueFragment.refreshPlayingHighlight();
        }

        updatePlayPauseState();
        updateShuffleIcon();
        updateRepeatIcon();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Update repeat and shuffle state
        updateShuffleIcon();
        updateRepeatIcon();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews runs here, after onCreate, so panelExpanded and preferences are already set.
        initViews(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                ((MainActivity) requireActivity()).setSlidingPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                break;

            case R.id.btn_next_song:
            case R.id.btn_next_song_playback:
                PlaybackCommands.playNext(getActivity());
                break;

            case R.id.btn_pre_song:
            case R.id.btn_pre_song_playback:
                PlaybackCommands.playPrevious(getActivity());
                break;

            case R.id.btn_play_pause:
            case R.id.btn_play_pause_playback:
                // The choice follows PlayerState.isPaused at the moment of the tap.
                if (PlayerState.isPaused) {
                    PlaybackCommands.play(getActivity());

                } else {
                    PlaybackCommands.pause(getActivity());
                }
                break;

            case R.id.btn_timer:
                DialogUtils.showTimerDialog(getActivity());
                // The interstitial depends on whether the current millisecond count is even, so it
                // appears on about half of the taps, after the timer dialog is requested.
                if (System.currentTimeMillis() % 2 == 0) {
                    // Show full screen ads
                    ((MainActivity) requireActivity()).showInterstitialAd();
                }
                break;

            case R.id.btn_shuffle:
                toggleShuffle();
                break;

            case R.id.btn_repeat:
                toggleRepeat();
                break;

            case R.id.ll_playback_control:
                if (getActivity() instanceof MainActivity) {
                    // With an empty queue this tap never expands the panel, so the full player
                    // does not open with no song to show.
                    if (!PlayerState.queue.isEmpty()) {
                        ((MainActivity) getActivity()).setSlidingPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Builds the two pages by position. getCount limits the pager to 0 and 1, so the null return
     * is reached only for other positions.
     */
    private class PlayerPagerAdapter extends FragmentPagerAdapter {

        PlayerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case PAGE_PLAYER:
                    return PlaybackFragment.newInstance();

                case PAGE_QUEUE:
                    return QueueFragment.newInstance();

                default:
            }
            return null;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }
}
