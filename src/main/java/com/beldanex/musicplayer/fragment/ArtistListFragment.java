/*
 * Lists the device's artists on BaseListFragment's loading flow. setupViews creates the list and
 * adapter, loadItems fills the list in the background, and showLoading and onItemsLoaded toggle
 * the loading, empty and list views. Tapping an artist opens ArtistDetailFragment in the
 * activity's content layout. The adapter's second listener opens a popup, built from the same menu
 * resource as the album list, that runs the base class's queue, play-next and shuffle actions.
 * Each action uses selectedPosition, which showPopupMenu sets before the popup appears, to choose
 * the artist whose songs are loaded and played.
 */
package com.beldanex.musicplayer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prio.music.player.zm.R;
import com.beldanex.musicplayer.activity.MainActivity;
import com.beldanex.musicplayer.adapter.ArtistAdapter;
import com.beldanex.musicplayer.model.Artist;
import com.beldanex.musicplayer.media.MediaHelper;

import java.util.ArrayList;
import java.util.List;

public class ArtistListFragment extends BaseListFragment {

    private RecyclerView recyclerView;
    /**
     * Index of the artist whose popup was opened last; loadSongs and playSelectedShuffled both
     * read it.
     */
    private int selectedPosition;
    private View loadingView;
    private TextView emptyText;
    private ArtistAdapter adapter;
    /**
     * setupViews replaces this instance, and the adapter and loadItems share the replacement.
     */
    private List<Artist> artists = new ArrayList<>();

    /**
     * Every item counts as handled, including ids that handlePopupAction ignores.
     */
    private boolean onPopupItemSelected(MenuItem menuItem) {
        handlePopupAction(menuItem);
        return true;
    }

    private void showPopupMenu(View view, int position) {
        // Recorded before showing, so the later background load uses the pressed row.
        selectedPosition = position;
        PopupMenu popup = new PopupMenu(requireActivity(), view);
        popup.getMenuInflater().inflate(R.menu.popup_album, popup.getMenu());
        popup.setOnMenuItemClickListener(item -> onPopupItemSelected(item));
        popup.show();
    }

    public static ArtistListFragment newInstance() {
        return new ArtistListFragment();
    }

    /**
     * Matched items start an ActionTask in the base class; unmatched ids do nothing.
     */
    private void handlePopupAction(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.popup_add_to_queue:
                addToQueue();
                break;

            case R.id.popup_play_next:
                playNext();
                break;

            case R.id.popup_play_shuffle:
                shuffleAndPlay();
                break;

            default:
                break;
        }
    }

    private void openArtist(int position) {
        // position indexes artists as the adapter binds them.
        long artistId = artists.get(position).getId();
        String artistName = artists.get(position).getName();
        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_layout, ArtistDetailFragment.newInstance(artistId, artistName));
        transaction.addToBackStack(null);
        transaction.commit();
        ((MainActivity)requireActivity()).showInterstitialAd();
    }

    @Override
    protected void loadItems() {
        // Called on a background thread by LoadTask; it appends and does not clear.
        artists.addAll(MediaHelper.getArtists(getActivity()));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    protected void setupViews(View view) {
        artists = new ArrayList<>();
        // The first callback opens the artist's detail screen; the second receives the pressed
        // view as the popup anchor.
        adapter = new ArtistAdapter(getActivity(), artists, position->{
            openArtist(position);
        });
        adapter.setOnItemClickListener((view1, position) -> {
            showPopupMenu(view1, position);
        });

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        emptyText = view.findViewById(R.id.text_no_item);
        loadingView = view.findViewById(R.id.loading_layout);
    }

    @Override
    protected void loadSongs() {
        // Clearing stops songs from a previous action carrying over.
        songs.clear();
        // Selection built from the artist id; an id of 7 yields "artist_id = 7".
        songs.addAll(MediaHelper.querySongs
                (getActivity(), "artist_id = " +
                        artists.get(selectedPosition).getId()));
    }

    @Override
    protected void onItemsLoaded() {
        // Runs on the main thread once loading ends; an empty result shows the empty text and
        // leaves the list hidden.
        loadingView.setVisibility(View.GONE);
        if(artists.isEmpty()) {
            emptyText.setText(R.string.no_have_album);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void showLoading() {
        // Runs before loading, hiding both the empty text and the list.
        emptyText.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Runs after loadSongs on the main thread, passing the selected artist's id with the songs.
     */
    @Override
    protected void playSelectedShuffled() {
        // 4: the id is an artist id
        MediaHelper.playSongs(getActivity(), songs,
                artists.get(selectedPosition).getId(), 4);
    }
}
