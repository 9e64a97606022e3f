/*
 * Drives the now-playing screen: album art, a rotating background, a seek bar with elapsed and
 * total times, and buttons for equalizer, share, favourite and add-to-playlist. It keeps no song
 * state of its own; each song action reads the current song from the shared PlayerState queue at
 * currentPosition, and the share, like and add-to-playlist buttons first check that the position
 * lies inside the queue. Seek gestures go to PlaybackService as messages on its static handler.
 * Progress and art arrive through updateProgress, setThumbnail and setRotating, which expect the
 * views bound in initViews. Favourites live in shared preferences as one comma-terminated id
 * string, read by updateFavoriteIcon and rewritten by toggleFavorite.
 */
package com.beldanex.musicplayer.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.audiofx.AudioEffect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;

import com.beldanex.musicplayer.activity.MainActivity;
import com.beldanex.musicplayer.media.DialogUtils;
import com.beldanex.musicplayer.media.MediaHelper;
import com.beldanex.musicplayer.media.PlayerState;
import com.beldanex.musicplayer.media.PlayerUtils;
import com.beldanex.musicplayer.media.ToastUtils;
import com.beldanex.musicplayer.model.Song;
import com.beldanex.musicplayer.service.PlaybackService;
import com.beldanex.musicplayer.view.CircleImageView;
import com.prio.music.player.zm.R;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One listener instance serves the seek bar, all four buttons and the playlist dialog, so the
 * callbacks below all act on the same bound views and the same shared PlayerState.
 */
public class PlaybackFragment extends Fragment implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, AddToPlaylistDialog.OnPlaylistChosenListener {
    private AppCompatSeekBar seekBar;
    private TextView currentDurationText, durationText;
    private CircleImageView thumbView;
    private View backgroundView, placeholderIcon;
    private ImageView likeButton;
    /**
     * Total duration from the latest updateProgress; onStopTrackingTouch uses it to turn a seek
     * bar value back into a time, and it stays 0 until the first update arrives.
     */
    private long lastDuration = 0L;
    /**
     * Set in onCreate, which runs before onViewCreated, so the favourite methods reached from
     * initViews can already read it.
     */
    private SharedPreferences preferences;
    /**
     * Loaded in initViews; setRotating does nothing before then because backgroundView is still
     * null.
     */
    private Animation rotateAnimation;

    /**
     * Gui anh toi Fragment
     *
     * @param bitmap is an album art bitmap
     */
    void setThumbnail(Bitmap bitmap) {
        // Any exception is printed and swallowed, so a call before the views are bound (null
        // thumbView) leaves the screen unchanged instead of crashing.
        try {
            // The old image is cleared first, so a null bitmap never leaves the previous song's
            // art under the placeholder.
            thumbView.setImageBitmap(null);
            if (bitmap != null) {
                placeholderIcon.setVisibility(View.INVISIBLE);
                thumbView.setVisibility(View.VISIBLE);
                thumbView.setImageBitmap(bitmap);
            } else {
                placeholderIcon.setVisibility(View.VISIBLE);
                thumbView.setVisibility(View.GONE);
            }
            // Refreshes the heart icon with the art so it follows whatever song is now at
            // currentPosition.
            updateFavoriteIcon();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True stops the rotation and false starts it. onResume passes PlayerState.isPaused, so the art
     * spins only while playing. Does nothing until the background view is bound.
     */
    void setRotating(boolean rotate) {
        if (backgroundView != null) {
            if (rotate) {
                backgroundView.clearAnimation();
            } else {
                backgroundView.startAnimation(rotateAnimation);
            }
        }
    }

    /**
     * Expects at least two entries: index 0 is the elapsed position and index 1 the total
     * duration, both passed through the same formatter.
     */
    void updateProgress(long[] progress) {
        // Kept so a later drag on the seek bar can be mapped back to a time without waiting for
        // the next update.
        this.lastDuration = progress[1];
        durationText.setText(PlayerUtils.formatDuration(lastDuration));
        currentDurationText.setText(PlayerUtils.formatDuration(progress[0]));
        int position = PlayerUtils.getProgressPercent(progress[0], lastDuration);
        seekBar.setProgress(position);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_playback, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
    }

    private void initViews(View view) {
        thumbView = view.findViewById(R.id.song_thumb);
        rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
        backgroundView = view.findViewById(R.id.song_background);
        placeholderIcon = view.findViewById(R.id.ic_music);
        seekBar = view.findViewById(R.id.seek_bar_duration);
        currentDurationText = view.findViewById(R.id.text_current_duration);
        durationText = view.findViewById(R.id.text_duration);
        likeButton = view.findViewById(R.id.btn_like);
        seekBar.setOnSeekBarChangeListener(this);
        view.findViewById(R.id.btn_equalizer).setOnClickListener(this);
        view.findViewById(R.id.btn_share).setOnClickListener(this);
        view.findViewById(R.id.btn_like).setOnClickListener(this);
        view.findViewById(R.id.btn_add_to_playlist).setOnClickListener(this);
        // Loads the current art straight away with a synchronous image load, so view creation
        // waits for the decode; this is also the first time the favourite icon is drawn.
        updateThumbnail();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be in place before initViews runs, because updateThumbnail leads to
        // updateFavoriteIcon, which reads these preferences.
        preferences = PlayerUtils.getPreferences(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-syncs the animation with the shared paused flag every time the screen returns.
        setRotating(PlayerState.isPaused);
    }

    /**
     * Left empty: the elapsed-time text changes only on release in onStopTrackingTouch or on the
     * next updateProgress.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The current seek bar value goes to the service as the message's first argument, and only
        // while the service is running without a play error.
        if (!PlaybackService.playError && PlaybackService.running) {
            PlaybackService.serviceHandler.sendMessage(PlaybackService.serviceHandler.obtainMessage(8, this.seekBar.getProgress(), 0));
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // On a play error nothing happens at all; if the service is just not running, the text is
        // still moved to the dragged position.
        if (!PlaybackService.playError) {
            if (PlaybackService.running) {
                PlaybackService.serviceHandler.sendMessage(PlaybackService.serviceHandler.obtainMessage(7, this.seekBar.getProgress(), 0));
            }
            // Uses lastDuration from the latest updateProgress; before any update it is 0, so the
            // time is computed against a zero duration.
            currentDurationText.setText(PlayerUtils.formatDuration(PlayerUtils.progressToPosition(this.seekBar.getProgress(), (int) lastDuration)));
        }
    }

    /**
     * Cap nhat anh thumbnailca bai bat
     */
    private void updateThumbnail() {
        // When the position is outside the queue nothing changes, including the favourite icon, so
        // the previous art stays on screen.
        if (PlayerState.currentPosition >= 0 && PlayerState.queue.size() > 0 && PlayerState.currentPosition < PlayerState.queue.size()) {
            long albumId = PlayerState.queue.get(PlayerState.currentPosition).getAlbumId();

            thumbView.setImageBitmap(null);
            // The art is looked up through the album id of the current song, not the song id.
            Bitmap bitmap = ImageLoader.getInstance().loadImageSync(MediaHelper.getAlbumArtUri(albumId).toString());
            if (bitmap != null) {
                placeholderIcon.setVisibility(View.INVISIBLE);
                thumbView.setVisibility(View.VISIBLE);
                thumbView.setImageBitmap(bitmap);
            } else {
                placeholderIcon.setVisibility(View.VISIBLE);
                thumbView.setVisibility(View.GONE);
            }
            updateFavoriteIcon();
        }
    }

    /**
     * Cap nhap mau icon like
     */
    private void updateFavoriteIcon() {
        // Favourites are one string of ids, each followed by a comma, e.g. "5,12,". A leading
        // comma makes only whole ids match, so 2 is not found in "12,". An out-of-range position
        // shows the border icon.
        if (PlayerState.currentPosition >=0 && PlayerState.currentPosition < PlayerState.queue.size()){
            String id = PlayerState.queue.get(PlayerState.currentPosition).getId() + ",";
            // A missing key reads as an empty string, which matches no id, so the border icon
            // shows.
            String list = preferences.getString("pref_list_favorites", "");
            if (("," + list).contains("," + id)) {
                likeButton.setImageResource(R.drawable.ic_favorite_enable);
            } else {
                likeButton.setImageResource(R.drawable.ic_favorite_border);
            }
        } else likeButton.setImageResource(R.drawable.ic_favorite_border);
    }

    /**
     * Uses the platform action for an audio effect panel; if no app handles it, the catch shows a
     * toast instead.
     */
    private void openEqualizer() {
        try {
            Intent intent = new Intent("android.media.action.DISPLAY_AUDIO_EFFECT_CONTROL_PANEL");
            // Requires the host activity to be MainActivity; the value it returns is passed as the
            // audio session extra.
            intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, ((MainActivity) requireActivity()).getPlaybackState());
            startActivityForResult(intent, 666);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(getActivity(), R.string.msg_not_support_default_equalizer, Toast.LENGTH_SHORT);
        }
    }

    public static PlaybackFragment newInstance() {
        return new PlaybackFragment();
    }

    @Override
    public void onClick(View v) {
        // Share, like and add-to-playlist repeat the same queue bounds check, so taps with an
        // empty queue or an invalid position are ignored; the equalizer needs no song.
        switch (v.getId()) {
            case R.id.btn_equalizer:
                openEqualizer();
                break;
            case R.id.btn_share:
                if (PlayerState.currentPosition >= 0  && PlayerState.queue.size() > 0  && PlayerState.currentPosition < PlayerState.queue.size()){
                    Song song = PlayerState.queue.get(PlayerState.currentPosition);
                    PlayerUtils.shareFile(getActivity(), song.getPath());
                }
                break;
            case R.id.btn_like:
                if (PlayerState.currentPosition >= 0 && PlayerState.queue.size() > 0 && PlayerState.currentPosition < PlayerState.queue.size()) {
                    toggleFavorite();
                }
                break;
            case R.id.btn_add_to_playlist:
                if (PlayerState.currentPosition >= 0 && PlayerState.queue.size() > 0  && PlayerState.currentPosition < PlayerState.queue.size()) {
                    AddToPlaylistDialog.newInstance(PlayerState.queue.get(PlayerState.currentPosition).getId(), this).show(requireActivity().getSupportFragmentManager(), null);
                    // Depends on whether the current millisecond count is even, so the following
                    // call runs on about half of the taps.
                    if (System.currentTimeMillis() % 2 == 0) {
                        ((MainActivity) requireActivity()).showInterstitialAd();
                    }
                }
                break;
        }
    }

    /**
     * Add or remove this song in favorite list
     */
    private void toggleFavorite() {
        // Relies on the caller's bounds check; the appended comma gives the same whole-id form
        // used by updateFavoriteIcon.
        String song = PlayerState.queue.get(PlayerState.currentPosition).getId() + ",";
        String SongList = preferences.getString("pref_list_favorites", "");
        String list;
        boolean enable;
        // Example: with "5,12,", toggling 12 gives "5," and toggling 7 gives "5,12,7,". From an
        // empty list, toggling 7 gives "7,". Ids match whole, as in updateFavoriteIcon, so
        // toggling 2 in "12," gives "12,2,".
        if ("".equals(SongList)) {
            enable = true;
            list = song;
        } else {
            if (("," + SongList).contains("," + song)) {
                // replace removes every occurrence of ",id," and leaves one comma in its place,
                // and substring(1) then drops the added leading comma; for ",5,12," and 12, this
                // gives ",5," and then "5,".
                list = ("," + SongList).replace("," + song, ",").substring(1);
                enable = false;
            } else {
                list = SongList + song;
                enable = true;
            }
        }
        // The icon is set from the decision just made rather than by reading the preferences
        // again.
        if (enable) {
            likeButton.setImageResource(R.drawable.ic_favorite_enable);
        } else {
            likeButton.setImageResource(R.drawable.ic_favorite_border);
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // an immediate updateFavoriteIcon already sees the new list.
        preferences.edit().putString("pref_list_favorites", list).apply();
    }

    /**
     * Called when an existing playlist is picked; only after the user confirms the overwrite does
     * addSongToPlaylist clear that playlist and then add the song.
     */
    @Override
    public void onPlaylistChosen(final long playlistId, final String song, final long songId) {
        DialogUtils.showConfirmDialog(getActivity(), getString(R.string.playlist_exist), getString(R.string.msg_overwrite), () -> addSongToPlaylist(playlistId, song, songId));
    }

    /**
     * Xoa va them bai hat vao playlist da ton tai
     */
    private void addSongToPlaylist(final long playlistId, String song, long songId) {
        // Xoa het bai hat trong Playlist
        MediaHelper.clearPlaylist(getActivity(), playlistId);
        // Them lai bai hat
        MediaHelper.addSongToPlaylist(getActivity(), song, songId);
    }

    /**
     * A new playlist needs no confirmation, so this passes the name and song id straight to
     * MediaHelper.
     */
    @Override
    public void addSongToNewPlaylist(String name, long songId) {
        MediaHelper.addSongToPlaylist(getActivity(), name, songId);
    }
}
