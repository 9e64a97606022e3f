/*
 * Lists the device's playlists through the hooks of BaseListFragment and lets the user open,
 * delete, rename or queue one. Tapping a row replaces the content area with a
 * PlaylistDetailFragment. The row's second listener opens a popup menu and first records
 * selectedPosition. Every popup action, and the loadSongs and playSelectedShuffled hooks, then
 * index playlists by that position, so the popup must have been shown before any of them runs. The
 * playlists list is the same object handed to PlaylistAdapter, so edits made here show once a
 * notify call follows.
 */
package com.beldanex.musicplayer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prio.music.player.zm.R;
import com.beldanex.musicplayer.activity.MainActivity;
import com.beldanex.musicplayer.adapter.PlaylistAdapter;
import com.beldanex.musicplayer.model.Playlist;
import com.beldanex.musicplayer.media.DialogUtils;
import com.beldanex.musicplayer.media.MediaHelper;
import com.beldanex.musicplayer.media.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class PlaylistFragment extends BaseListFragment {
    private TextView emptyText;
    private List<Playlist> playlists;
    private PlaylistAdapter playlistAdapter;
    private RecyclerView recyclerView;
    /**
     * Index into playlists of the row whose popup was last opened. It is set only in
     * showPlaylistPopup and read by delete, rename, loadSongs and playSelectedShuffled.
     */
    private int selectedPosition;
    private View loadingLayout;
    public PlaylistFragment() {
        // Required empty public constructor
    }

    /**
     * Custom handle popup menu click
     *
     * @param menuItem menu item clicked
     * @return true means handled all requirements
     */
    private boolean onPopupItemClick(MenuItem menuItem) {
        // Returning true tells PopupMenu the click was consumed, whatever handlePopupItem did with
        // it.
        handlePopupItem(menuItem);
        return true;
    }

    /**
     * Show popup menu depend on anchor view
     *
     * @param view     the anchor view of the popup menu
     * @param position the position of the playlist clicked
     */
    private void showPlaylistPopup(View view, int position) {
        this.selectedPosition = position;

        PopupMenu popupMenu = new PopupMenu(requireActivity(), view);
        popupMenu.getMenuInflater().inflate(R.menu.popup_playlist, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(this::onPopupItemClick);
        popupMenu.show();
    }

    /**
     * MediaHelper.deletePlaylist returns a count, and anything above zero counts as success. Only
     * then is the row removed locally, so the list matches storage without a reload.
     */
    private void deletePlaylist() {
        // delete playlist entry
        if (MediaHelper.deletePlaylist(requireActivity(), playlists.get(selectedPosition).getId()) > 0) {
            playlists.remove(selectedPosition);
            playlistAdapter.notifyDataSetChanged();
            ToastUtils.showToastMessage(getContext(),
                    getString(R.string.msg_delete_playlist_success),
                    Toast.LENGTH_SHORT);
        } else {
            ToastUtils.showToastMessage(getContext(),
                    getString(R.string.msg_delete_playlist_failed),
                    Toast.LENGTH_SHORT);
        }
    }

    /**
     * Follows the same pattern as deletePlaylist. A positive count from MediaHelper.renamePlaylist
     * renames the cached Playlist in place and redraws; otherwise only the failure toast appears.
     */
    private void renamePlaylist(String playlistName){
// rename playlist entry
        if (MediaHelper.renamePlaylist(requireContext(), playlists.get(selectedPosition).getId(), playlistName) > 0) {
            playlists.get(selectedPosition).setName(playlistName);
            playlistAdapter.notifyDataSetChanged();
            ToastUtils.showToastMessage(getContext(),
                    getString(R.string.msg_rename_playlist_success),
                    Toast.LENGTH_SHORT);
        } else {
            ToastUtils.showToastMessage(getContext(),
                    getString(R.string.msg_rename_playlist_failed),
                    Toast.LENGTH_SHORT);
        }
    }
    /**
     * Static create new instance method
     *
     * @return created fragment instance
     */
    public static PlaylistFragment newInstance() {
        return new PlaylistFragment();
    }

    /**
     * Handle actions in popup menu
     *
     * @param item the menu item clicked
     */
    private void handlePopupItem(MenuItem item) {
        // Ids not listed here fall through with no action.
        switch (item.getItemId()) {
            case R.id.popup_play_shuffle:
                shuffleAndPlay();
                break;
            case R.id.popup_play_next:
                playNext();
                break;
            case R.id.popup_add_to_queue:
                addToQueue();
                break;
            case R.id.popup_delete:
                confirmDeletePlaylist();
                break;
            case R.id.popup_rename:
                showRenameDialog();
                break;
        }
    }

    private void confirmDeletePlaylist(){
        DialogUtils.showConfirmDialog(getContext(), getString(R.string.delete),
                getString(R.string.msg_confirm_delete_playlist), () -> deletePlaylist());
    }

    private void showRenameDialog(){
        DialogUtils.showTextInputDialog(getContext(), getString(R.string.rename),
                getString(R.string.msg_song_title_empty),
                s -> renamePlaylist(s));
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_playlists, container, false);
    }

    @Override
    protected void setupViews(View view) {
        playlists = new ArrayList<>();
        // The constructor callback opens the tapped playlist. The listener set next receives the
        // clicked view and anchors the popup to it. The list starts empty and is filled by
        // loadItems.
        playlistAdapter = new PlaylistAdapter(getContext(), playlists, 1, position -> openPlaylist(position));

        playlistAdapter.setOnItemClickListener((v, position) ->
            showPlaylistPopup(v, position));

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(playlistAdapter);

        emptyText = view.findViewById(R.id.text_no_item);
        loadingLayout = view.findViewById(R.id.loading_layout);
    }

    /**
     * Replaces content_layout with the detail screen and adds the transaction to the back stack,
     * so Back returns to this list. The host activity must be a MainActivity, or the cast throws
     * ClassCastException.
     */
    private void openPlaylist(int position){
        long playlistId = playlists.get(position).getId();
        String playlistName = playlists.get(position).getName();

        FragmentTransaction fragmentTransaction = requireActivity().getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.replace(R.id.content_layout,
                PlaylistDetailFragment.newInstance(playlistId, playlistName));
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

        //show interstitial
        ((MainActivity) requireActivity()).showInterstitialAd();
    }

    @Override
    protected void loadItems() {
        // Appends to the adapter's list without notifying; the rows appear when onItemsLoaded
        // calls notifyDataSetChanged.
        playlists.addAll(MediaHelper.getPlaylists(getContext()));
    }

    @Override
    protected void loadSongs() {
        // Cleared first so songs holds only the selected playlist's tracks, not those of a
        // playlist loaded earlier.
        songs.clear();
        this.songs.addAll(MediaHelper.getPlaylistSongs(getContext(),
                playlists.get(selectedPosition).getId()));
    }

    @Override
    protected void onItemsLoaded() {
        // With no playlists, only the empty message is shown, and the RecyclerView stays hidden as
        // showLoading left it.
        loadingLayout.setVisibility(View.GONE);

        //display list playlists
        if (playlists.isEmpty()) {
            emptyText.setText(R.string.no_have_playlist);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            playlistAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void showLoading() {
        emptyText.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    protected void playSelectedShuffled() {
        // Uses the same selectedPosition as loadSongs, so songs and the id passed here refer to
        // the same playlist only if no other popup was opened in between.
        MediaHelper.playSongs(getActivity(), songs,
                playlists.get(selectedPosition).getId(),
                3);
    }
}
