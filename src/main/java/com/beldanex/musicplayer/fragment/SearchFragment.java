package com.beldanex.musicplayer.fragment;

import android.app.SearchManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beldanex.musicplayer.activity.MainActivity;
import com.beldanex.musicplayer.adapter.SongAdapter;
import com.beldanex.musicplayer.media.DialogUtils;
import com.beldanex.musicplayer.media.MediaHelper;
import com.beldanex.musicplayer.media.PlayerState;
import com.beldanex.musicplayer.media.PlayerUtils;
import com.beldanex.musicplayer.media.ToastUtils;
import com.beldanex.musicplayer.model.Song;
import com.beldanex.musicplayer.playback.PlaybackCommands;
import com.prio.music.player.zm.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Searches every device song by title. A result can be played, queued, shared or set as ringtone
 * from its popup.
 */
public class SearchFragment extends Fragment implements PlaylistChooserDialog.OnPlaylistChosenListener {
    private SearchView searchView;
    private SongAdapter adapter;
    /**
     * allSongs keeps the full load, and displayedSongs is the filtered subset the adapter shows.
     */
    private List<Song> allSongs, displayedSongs;
    private RecyclerView recyclerView;
    private View loadingView, emptyView;
    /**
     * Set by showSongPopup. Every popup action reads the song at this index of displayedSongs.
     */
    private int selectedPosition;

    @Nullable
    @Override
    public View T0(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void o1(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.o1(view, savedInstanceState);

        setupToolbar(view);
        setupSearch(view);

        // THREAD_POOL_EXECUTOR runs the load alongside other AsyncTasks instead of queuing it
        // behind them on the serial default.
        new SearchLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void setupToolbar(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_main);
        toolbar.setNavigationOnClickListener(v -> onNavigationClick(v));
    }

    private void setupSearch(View view) {
        searchView = view.findViewById(R.id.search);
        searchView.c();
        SearchManager searchManager = (SearchManager) W1().getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(W1().getComponentName()));
        searchView.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean a(String newText) {
                // Filters on every text change. Submitting does nothing more but still reports the
                // event as handled.
                filterSongs(newText);
                return true;
            }

            @Override
            public boolean b(String query) {
                return true;
            }
        });

        loadingView = view.findViewById(R.id.loading_layout);
        emptyView = view.findViewById(R.id.text_no_item);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(g()));

        allSongs = new ArrayList<>();
        displayedSongs = new ArrayList<>();
        // The adapter holds displayedSongs itself. filterSongs and showResults must therefore
        // clear and refill that list, never replace it.
        adapter = new SongAdapter(g(), displayedSongs, position -> playSong(position));
        adapter.setOnItemClickListener((view1, position) -> showSongPopup(view1, position));
        recyclerView.setAdapter(adapter);
    }

    private void onNavigationClick(View view) {
        closeSearch();
    }

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    /**
     * Replaces the whole queue with this one song at index 0. Its id is read before closeSearch
     * leaves the screen.
     */
    private void playSong(int position) {
        PlayerState.isPaused = false;
        PlayerState.queue.clear();
        PlayerState.queue.add(displayedSongs.get(position));
        PlayerState.currentPosition = 0;
        PlayerState.sourceType = 6;
        PlayerState.sourceId = -1L;
        PlayerState.currentSongId = displayedSongs.get(position).getId();
        adapter.j();
        PlaybackCommands.play(g());
        ((MainActivity) W1()).setSlidingPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        closeSearch();
    }

    private boolean onPopupMenuItemSelected(MenuItem item) {
        handlePopupAction(item);
        return true;
    }

    private void showSongPopup(View v, int position) {
        selectedPosition = position;
        PopupMenu popup = new PopupMenu(W1(), v);
        popup.e().inflate(R.menu.popup_song_search, popup.d());
        popup.j(item -> onPopupMenuItemSelected(item));
        popup.k();
    }

    @Override
    public void onPlaylistChosen(final long playlistId, final String song, final long songId) {
        DialogUtils.showConfirmDialog(g(), f0(R.string.playlist_exist), f0(R.string.msg_overwrite), () -> addSongToPlaylist(playlistId, song, songId));
    }

    /**
     * Xoa va them bai hat vao playlist da ton tai
     */
    private void addSongToPlaylist(final long playlistId, String song, long songId) {
        // Xoa het bai hat trong Playlist
        MediaHelper.clearPlaylist(g(), playlistId);
        // Them lai bai hat
        MediaHelper.addSongToPlaylist(g(), song, songId);
    }

    @Override
    public void addSongToNewPlaylist(String name, long songId) {
        MediaHelper.addSongToPlaylist(g(), name, songId);
    }

    private void handlePopupAction(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.popup_song_add_to_playlist:
                showAddToPlaylistDialog();
                break;
            case R.id.popup_song_add_to_queue:
                addToQueue();
                break;
            case R.id.popup_song_details:
                showSongDetails();
                break;
            case R.id.popup_song_play_next:
                playNext();
                break;
            case R.id.popup_song_send:
                shareSong();
                break;
            case R.id.popup_song_set_as_ring_tone:
                setAsRingtone();
                break;
            default:
                break;
        }
    }

    private void showAddToPlaylistDialog() {
        PlaylistChooserDialog.newInstance(displayedSongs.get(selectedPosition).getId(), this)
                .show(W1().A(), null);
    }

    private void addToQueue() {
        Song song = displayedSongs.get(selectedPosition);
        // The current song and songs already in the queue are refused with a toast, so the queue
        // holds no duplicates.
        if (song.getId() == PlayerState.currentSongId) {
            ToastUtils.show(g(), R.string.msg_not_add_play_next, Toast.LENGTH_SHORT);
            return;
        }
        for (int i = 0; i < PlayerState.queue.size(); i++)
            if (PlayerState.queue.get(i).getId() == song.getId()) {
                ToastUtils.show(g(), R.string.msg_song_in_queue, Toast.LENGTH_SHORT);
                return;
            }
        PlayerState.queue.add(song);
        // The new song's queue index goes at the end of playOrder, so it plays after everything
        // already ordered.
        PlayerState.playOrder.add(PlayerState.queue.size() - 1);
        ((MainActivity) W1()).updatePlayerState();
        ToastUtils.show(g(), R.string.msg_add_to_queue, Toast.LENGTH_SHORT);
    }

    private void closeSearch() {
        searchView.h();
        W1().A().l1();
    }

    /**
     * Puts the song right after the current one, moving it there if it is already queued.
     */
    private void playNext() {
        Song song = displayedSongs.get(selectedPosition);
        if (song.getId() == PlayerState.currentSongId) {
            ToastUtils.show(g(), R.string.msg_not_add_play_next, Toast.LENGTH_SHORT);
            return;
        }
        for (int i = 0; i < PlayerState.queue.size(); i++)
            if (PlayerState.queue.get(i).getId() == song.getId()) {
                // Taking out an entry before the current song shifts that song down by one.
                // Decreasing currentPosition keeps it pointing at the same song.
                if (i < PlayerState.currentPosition)
                    PlayerState.currentPosition--;
                // Integer.valueOf makes this remove a matching value, not the element at that
                // index.
                PlayerState.playOrder.remove(Integer.valueOf(PlayerState.queue.size() - 1));
                PlayerState.queue.remove(i);
            }
        PlayerState.queue.add(PlayerState.currentPosition + 1, song);
        // Shifts every order entry past the insert point up by one, before the new index is
        // prepended so that index is not shifted. Example: currentPosition 2 and order [0,1,2,3,4]
        // becomes [0,1,2,4,5], then [3,0,1,2,4,5].
        for (int i = 0; i < PlayerState.playOrder.size(); i++) {
            Integer integer1 = PlayerState.playOrder.get(i);
            if (integer1 > PlayerState.currentPosition)
                PlayerState.playOrder.set(i, integer1 + 1);
        }
        PlayerState.playOrder.add(0, PlayerState.currentPosition + 1);
        ((MainActivity) W1()).updatePlayerState();
        ToastUtils.show(g(), R.string.msg_play_next, Toast.LENGTH_SHORT);
    }

    private void showSongDetails() {
        Song song = displayedSongs.get(selectedPosition);
        DialogUtils.showInfoDialog(
                g(),
                song.getTitle(),
                String.format("Artist: %s\nAlbum: %s\nPath: %s", song.getArtist(), song.getAlbum(), song.getPath()),
                null
        );
    }

    private void setAsRingtone() {
        Song song = displayedSongs.get(selectedPosition);
        PlayerUtils.setAsRingtone(g(), song);
    }

    private void shareSong() {
        Song song = displayedSongs.get(selectedPosition);
        PlayerUtils.shareFile(g(), song.getPath());
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * A null or empty result shows the empty view and leaves both lists as they were.
     */
    private void showResults(List<Song> songs) {
        loadingView.setVisibility(View.GONE);
        if (songs == null || songs.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            allSongs.clear();
            allSongs.addAll(songs);
            displayedSongs.clear();
            displayedSongs.addAll(songs);
            adapter.j();
        }
    }

    private void filterSongs(String text) {
        displayedSongs.clear();
        // Blank or whitespace-only text restores the full list. Otherwise the match is a
        // case-insensitive substring of the title.
        if (text.trim().equals("")) {
            displayedSongs.addAll(allSongs);
        } else {
            for (Song song : allSongs) {
                if (song.getTitle().toLowerCase().contains(text.toLowerCase())) {
                    displayedSongs.add(song);
                }
            }
            if (displayedSongs.isEmpty()) {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        }
        adapter.j();
    }

    /**
     * The weak reference lets a closed fragment be released while the task is pending. Each step
     * checks it first.
     */
    private static class SearchLoadTask extends AsyncTask<Void, Void, List<Song>> {
        WeakReference<SearchFragment> fragmentRef;

        SearchLoadTask(SearchFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            SearchFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.showLoading();
            }
        }

        @Override
        protected List<Song> doInBackground(Void... params) {
            SearchFragment fragment = fragmentRef.get();
            if (fragment != null)
                return MediaHelper.querySongs(fragment.g(), null);
            // Null when the fragment is gone. showResults treats null like no songs.
            return null;
        }

        @Override
        protected void onPostExecute(List<Song> songList) {
            SearchFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.showResults(songList);
            }
        }
    }
}
