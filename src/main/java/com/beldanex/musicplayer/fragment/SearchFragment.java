/*
 * Searches the whole song library by title. On view creation SearchLoadTask loads every song off
 * the main thread; showResults copies them into allSongs, the master list, and into
 * displayedSongs, the list the adapter draws. Every keystroke rebuilds displayedSongs from
 * allSongs in place. Tapping a song makes it the whole play queue, while the popup actions read
 * the song at selectedPosition and change the shared PlayerState queue and shuffleOrder. Leaving
 * through the back arrow or after playing collapses the search field and pops the back stack.
 */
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

public class SearchFragment extends Fragment implements AddToPlaylistDialog.OnPlaylistChosenListener {
    private SearchView searchView;
    private SongAdapter adapter;
    /**
     * The adapter holds the displayedSongs list itself, so both lists are only cleared and
     * refilled, never reassigned, with notifyDataSetChanged after each change.
     */
    private List<Song> allSongs, displayedSongs;
    private RecyclerView recyclerView;
    private View loadingView, emptyView;
    /**
     * Set when a popup opens; each popup action reads displayedSongs at this index when the item
     * is picked.
     */
    private int selectedPosition;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupToolbar(view);
        setupSearch(view);

        // executeOnExecutor with the thread pool, so the load runs in parallel instead of queuing
        // behind other AsyncTasks on the default serial executor.
        new SearchLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void setupToolbar(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_main);
        toolbar.setNavigationOnClickListener(v -> onNavigationClick(v));
    }

    private void setupSearch(View view) {
        searchView = view.findViewById(R.id.search);
        // Opens the field already expanded, so typing can start without tapping the search icon.
        searchView.onActionViewExpanded();
        SearchManager searchManager = (SearchManager) requireActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(requireActivity().getComponentName()));
        searchView.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on every change of text, so results follow each keystroke without a
                // submit.
                filterSongs(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true marks the submit as handled, so SearchView does not start its
                // default search intent.
                return true;
            }
        });

        loadingView = view.findViewById(R.id.loading_layout);
        emptyView = view.findViewById(R.id.text_no_item);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        allSongs = new ArrayList<>();
        displayedSongs = new ArrayList<>();
        // Both handlers treat the position as an index into displayedSongs, the filtered list, not
        // into allSongs.
        adapter = new SongAdapter(getActivity(), displayedSongs, position -> playSong(position));
        adapter.setOnItemClickListener((view1, position) -> showSongPopup(view1, position));
        recyclerView.setAdapter(adapter);
    }

    private void onNavigationClick(View view) {
        closeSearch();
    }

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    private void playSong(int position) {
        // Replaces the whole queue with this one song at position 0, so songs queued earlier are
        // dropped.
        PlayerState.isPaused = false;
        PlayerState.queue.clear();
        PlayerState.queue.add(displayedSongs.get(position));
        PlayerState.currentPosition = 0;
        PlayerState.songListType = 6;
        PlayerState.songListId = -1L;
        PlayerState.currentSongId = displayedSongs.get(position).getId();
        adapter.notifyDataSetChanged();
        // Playback starts first, then the player panel opens and closeSearch pops this screen off
        // the stack.
        PlaybackCommands.play(getActivity());
        ((MainActivity) requireActivity()).setSlidingPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        closeSearch();
    }

    private boolean onPopupMenuItemSelected(MenuItem item) {
        handlePopupAction(item);
        // Always reports the item as consumed, including ids that handlePopupAction ignores.
        return true;
    }

    private void showSongPopup(View v, int position) {
        selectedPosition = position;
        PopupMenu popup = new PopupMenu(requireActivity(), v);
        popup.getMenuInflater().inflate(R.menu.popup_song_search, popup.getMenu());
        popup.setOnMenuItemClickListener(item -> onPopupMenuItemSelected(item));
        popup.show();
    }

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

    @Override
    public void addSongToNewPlaylist(String name, long songId) {
        MediaHelper.addSongToPlaylist(getActivity(), name, songId);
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
        // The dialog gets this fragment as its listener, so the choice returns to onPlaylistChosen
        // or addSongToNewPlaylist below.
        AddToPlaylistDialog.newInstance(displayedSongs.get(selectedPosition).getId(), this)
                .show(requireActivity().getSupportFragmentManager(), null);
    }

    private void addToQueue() {
        Song song = displayedSongs.get(selectedPosition);
        // Songs are compared by id: the current song and any song already in the queue are refused
        // with a toast.
        if (song.getId() == PlayerState.currentSongId) {
            ToastUtils.showToast(getActivity(), R.string.msg_not_add_play_next, Toast.LENGTH_SHORT);
            return;
        }
        for (int i = 0; i < PlayerState.queue.size(); i++)
            if (PlayerState.queue.get(i).getId() == song.getId()) {
                ToastUtils.showToast(getActivity(), R.string.msg_song_in_queue, Toast.LENGTH_SHORT);
                return;
            }
        PlayerState.queue.add(song);
        // The new song's queue index goes at the end of shuffleOrder, so it plays after everything
        // already ordered.
        PlayerState.shuffleOrder.add(PlayerState.queue.size() - 1);
        ((MainActivity) requireActivity()).updatePlayerState();
        ToastUtils.showToast(getActivity(), R.string.msg_add_to_queue, Toast.LENGTH_SHORT);
    }

    private void closeSearch() {
        // Collapses the field before leaving, so the field is closed before the fragment is
        // popped.
        searchView.onActionViewCollapsed();
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    private void playNext() {
        Song song = displayedSongs.get(selectedPosition);
        // Refuses the song that is playing; any other copy already in the queue is taken out
        // first, so the song is never queued twice.
        if (song.getId() == PlayerState.currentSongId) {
            ToastUtils.showToast(getActivity(), R.string.msg_not_add_play_next, Toast.LENGTH_SHORT);
            return;
        }
        for (int i = 0; i < PlayerState.queue.size(); i++)
            if (PlayerState.queue.get(i).getId() == song.getId()) {
                // Removing an entry before the current one moves every later song down one, so
                // currentPosition drops by one to stay on the same song.
                if (i < PlayerState.currentPosition)
                    PlayerState.currentPosition--;
                // removeIndex gets the same index before the song is removed from the queue.
                PlayerState.removeIndex(i);
                PlayerState.queue.remove(i);
            }
        // Inserted directly after the current song, which pushes every later song up one index.
        PlayerState.queue.add(PlayerState.currentPosition + 1, song);
        // Shifts the shuffle indexes above currentPosition by one so they still point at the same
        // songs; with queue A,B,C, current 0, shuffleOrder 2,0,1 and new song X, the queue becomes
        // A,X,B,C and shuffleOrder becomes 3,0,2.
        for (int i = 0; i < PlayerState.shuffleOrder.size(); i++) {
            Integer index = PlayerState.shuffleOrder.get(i);
            if (index > PlayerState.currentPosition)
                PlayerState.shuffleOrder.set(i, index + 1);
        }
        // Puts the new song's index first in shuffleOrder, so the example becomes 1,3,0,2 and X
        // plays next in shuffle mode as well.
        PlayerState.shuffleOrder.add(0, PlayerState.currentPosition + 1);
        ((MainActivity) requireActivity()).updatePlayerState();
        ToastUtils.showToast(getActivity(), R.string.msg_play_next, Toast.LENGTH_SHORT);
    }

    private void showSongDetails() {
        Song song = displayedSongs.get(selectedPosition);
        // The labels in the format string are fixed English text and are not read from string
        // resources.
        DialogUtils.showInfoDialog(
                getActivity(),
                song.getTitle(),
                String.format("Artist: %s\nAlbum: %s\nPath: %s", song.getArtist(), song.getAlbum(), song.getPath()),
                null
        );
    }

    private void setAsRingtone() {
        Song song = displayedSongs.get(selectedPosition);
        PlayerUtils.setAsRingtone(getActivity(), song);
    }

    private void shareSong() {
        Song song = displayedSongs.get(selectedPosition);
        PlayerUtils.shareFile(getActivity(), song.getPath());
    }

    /**
     * Hides both the list and the empty text until the load finishes.
     */
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    private void showResults(List<Song> songs) {
        loadingView.setVisibility(View.GONE);
        // With a null or empty result only the empty text shows, and allSongs stays empty, so
        // later filtering finds nothing either.
        if (songs == null || songs.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            allSongs.clear();
            allSongs.addAll(songs);
            displayedSongs.clear();
            displayedSongs.addAll(songs);
            adapter.notifyDataSetChanged();
        }
    }

    private void filterSongs(String text) {
        displayedSongs.clear();
        // Text that is empty or only spaces shows every song; otherwise the untrimmed text is
        // matched as a case-insensitive substring of the title, so " lo" needs the space and
        // matches "Hello loop" but not "Hello".
        if (text.trim().equals("")) {
            displayedSongs.addAll(allSongs);
        } else {
            for (Song song : allSongs) {
                if (song.getTitle().toLowerCase().contains(text.toLowerCase())) {
                    displayedSongs.add(song);
                }
            }
        }
        // The empty text shows whenever nothing matches, including a search typed before the songs
        // have loaded.
        if (displayedSongs.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Static, with only a weak reference, so a pending load does not keep a closed fragment in
     * memory; each callback fetches the fragment again and skips its work if it is gone.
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
            // Runs on a worker thread; when the fragment has already been collected it returns
            // null, which showResults would treat as no songs.
            SearchFragment fragment = fragmentRef.get();
            if (fragment != null)
                return MediaHelper.querySongs(fragment.getActivity(), null);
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
