/*
 * Shows the playback queue and offers per-song actions from a popup: add to playlist, details,
 * delete, rename, share and set as ringtone. The displayed list is PlayerState.queue itself, so
 * this fragment reads and writes shared player state directly: queue, currentPosition,
 * currentSongId and isPaused. Tapping a row plays that song through PlaybackCommands. The popup
 * listener records selectedPosition, which every popup action then uses to pick its song. As
 * AddToPlaylistDialog's listener it receives playlist choices and either adds the song to a new
 * playlist or, after confirmation, clears an existing one and adds it there.
 */
package com.beldanex.musicplayer.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prio.music.player.zm.R;
import com.beldanex.musicplayer.activity.MainActivity;
import com.beldanex.musicplayer.adapter.SongAdapter;
import com.beldanex.musicplayer.model.Song;
import com.beldanex.musicplayer.media.DialogUtils;
import com.beldanex.musicplayer.media.MediaHelper;
import com.beldanex.musicplayer.media.PlayerState;
import com.beldanex.musicplayer.media.PlayerUtils;
import com.beldanex.musicplayer.media.ToastUtils;
import com.beldanex.musicplayer.playback.PlaybackCommands;

import java.io.File;
import java.util.List;

public class QueueFragment extends Fragment implements AddToPlaylistDialog.OnPlaylistChosenListener {
    /**
     * Row of the last opened popup; starts at 0 and is set only by showSongPopup.
     */
    private int selectedPosition = 0;
    private SongAdapter songAdapter;
    private List<Song> songs;

    public QueueFragment() {
    }

    public static QueueFragment newInstance() {
        return new QueueFragment();
    }

    private void setupRecyclerView(View view) {
        // This is the same list object as PlayerState.queue, not a copy, so queue edits
        // elsewhere show up here and the other way round.
        songs = PlayerState.queue;
        // A row tap plays the song; the second listener gets the tapped view and opens the popup
        // on it.
        songAdapter = new SongAdapter(getContext(), songs, position -> playSongAt(position));

        songAdapter.setOnItemClickListener((v, position) ->
                showSongPopup(v, position));

        RecyclerView rv = view.findViewById(R.id.rv_list_songs);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(songAdapter);
    }

    private boolean onPopupItemClick(MenuItem item) {
        handleSongMenu(item);
        return true;
    }
    private void showSongPopup(View v, int position) {
        selectedPosition = position;

        PopupMenu popupMenu = new PopupMenu(requireActivity(), v);
        popupMenu.getMenuInflater().inflate(R.menu.popup_song_trans, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(this::onPopupItemClick);
        popupMenu.show();
    }


    private void confirmDelete(Song song) {
        deleteSong(song);
    }

    /**
     * Only a successful file delete updates the queue, the player and the list. If the file is
     * already gone, its MediaStore entry is still removed but the failure message is shown. A
     * failed delete changes nothing.
     */
    private void deleteSong(Song song) {
        File file = new File(song.getPath());
        if (file.exists()) {
            if (file.delete()) {
                PlayerUtils.deleteSongFromMediaStore(requireContext(), song.getId());

                //sync song queue
                for (int i = 0; i < PlayerState.queue.size(); i++) {
                    if (song.getId() == PlayerState.queue.get(i).getId()) {
                        PlayerState.removeIndex(i);
                        PlayerState.queue.remove(song);
                        // Keeps currentPosition on the same song when an earlier entry is removed,
                        // e.g. removing index 2 while currentPosition is 5 gives 4.
                        if (i < PlayerState.currentPosition) {
                            PlayerState.currentPosition--;
                        }
                        break;
                    }
                }

                //player
                ((MainActivity) requireActivity()).showSong(song, true);

                //songs list
                songAdapter.notifyDataSetChanged();

                //message
                ToastUtils.showToast(getContext(), R.string.msg_delete_song_success, Toast.LENGTH_LONG);
            } else {
                ToastUtils.showToast(getContext(), R.string.msg_delete_song_failed, Toast.LENGTH_LONG);
            }
        } else {
            PlayerUtils.deleteSongFromMediaStore(requireContext(), song.getId());
            ToastUtils.showToast(getContext(), R.string.msg_delete_song_failed, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void addSongToNewPlaylist(String playlistName, long songId) {
        MediaHelper.addSongToPlaylist(getContext(), playlistName, songId);
    }

    /**
     * Runs after the overwrite confirmation: the playlist is emptied first, then the song is added
     * under the same name.
     */
    private void overwritePlaylistEntry(long playlistId, String playlistName, long songId) {
        MediaHelper.clearPlaylist(getContext(), playlistId);
        MediaHelper.addSongToPlaylist(getContext(), playlistName, songId);
    }

    /**
     * The package: URI opens this app's own page in the write-settings screen.
     */
    private void openWriteSettings(DialogInterface dialogInterface, int i) {
        startActivity(
                new Intent(
                        Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + requireActivity().getPackageName())
                )
        );
    }

    /**
     * Keeps the directory and extension and swaps only the base name, e.g. "/music/old.mp3"
     * renamed to "new" gives "/music/new.mp3". The path must contain both "." and "/"; with either
     * missing, lastIndexOf returns -1 and substring throws.
     */
    private void renameSong(Song song, String newName) {
        String oldPath = song.getPath();

        String extension = oldPath.substring(oldPath.lastIndexOf("."));

        String newPath = oldPath.substring(0, oldPath.lastIndexOf("/"))
                + "/" + newName + extension;

        File oldFile = new File(oldPath);
        File newFile = new File(newPath);

        boolean ok = oldFile.renameTo(newFile);
        // On success the same Song object is updated, its row redrawn and MediaStore given the new
        // path with the extension. The queue entry with the matching id is then replaced and shown
        // in the player. On failure only the toast appears.
        if (ok) {
            song.setTitle(newName);
            song.setPath(newPath);

            songAdapter.notifyItemChanged(selectedPosition);
            PlayerUtils.updateSongInMediaStore(requireContext(), song, extension);

            //sync song queue
            for (int i = 0; i < PlayerState.queue.size(); i++) {
                if (song.getId() == PlayerState.queue.get(i).getId()) {
                    PlayerState.queue.set(i, song);
                    ((MainActivity) requireActivity()).showSong(song, false);
                    break;
                }
            }
            ToastUtils.showToast(getContext(), R.string.msg_rename_success, Toast.LENGTH_LONG);
        } else {
            ToastUtils.showToast(getContext(), R.string.msg_rename_failed, Toast.LENGTH_LONG);
        }
    }

    /**
     * Ids not listed here fall through with no action.
     */
    private void handleSongMenu(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.popup_song_add_to_playlist:
                showAddToPlaylist();
                break;
            case R.id.popup_song_details:
                showSongDetails();
                break;
            case R.id.popup_song_delete:
                confirmDeleteSong();
                break;
            case R.id.popup_song_rename:
                showRenameSong();
                break;
            case R.id.popup_song_send:
                shareSong();
                break;
            case R.id.popup_song_set_as_ring_tone:
                setRingtone();
                break;
        }
    }

    /**
     * AddToPlaylistDialog gets this fragment as its listener, so the choice comes back through
     * addSongToNewPlaylist or onPlaylistChosen.
     */
    private void showAddToPlaylist() {
        AddToPlaylistDialog
                .newInstance(songs.get(selectedPosition).getId(), this)
                .show(requireActivity().getSupportFragmentManager(), null);
    }

    private void confirmDeleteSong() {
        deleteSongWithConfirm(songs.get(selectedPosition));
    }

    /**
     * The song currently loaded in the player cannot be deleted: a message is shown and no dialog
     * opens. Otherwise the actual delete waits for the user to confirm.
     */
    private void deleteSongWithConfirm(Song selectedSong) {
        if (PlayerState.currentSongId == selectedSong.getId()) {
            ToastUtils.showToast(getContext(), R.string.msg_delete_playing_song,
                    Toast.LENGTH_SHORT);
            return;
        }
        DialogUtils.showConfirmDialog(getContext(),
                getString(R.string.delete),
                getString(R.string.msg_confirm_delete_song),
                () -> confirmDelete(selectedSong));
    }

    private void showSongDetails() {
        Song currentSong = songs.get(selectedPosition);
        DialogUtils.showInfoDialog(getContext(), currentSong.getTitle(),
                String.format("Artist: %s\nAlbum: %s\nPath: %s",
                        currentSong.getArtist(), currentSong.getAlbum(), currentSong.getPath()),
                null);
    }

    private void showRenameSong() {
        showRenameDialog(songs.get(selectedPosition));
    }

    private void shareSong() {
        PlayerUtils.shareFile(getContext(), songs.get(selectedPosition).getPath());
    }

    /**
     * Before API 23 (M), writing system settings needs no runtime grant, so the ringtone is set at
     * once. From M on, without the grant the user is offered the settings screen and the ringtone
     * is not set; they must pick the action again after granting.
     */
    private void setRingtone() {
        // Check if we have WRITE_SETTINGS permission
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            PlayerUtils.setAsRingtone(requireContext(), songs.get(selectedPosition));
        } else {
            if (!Settings.System.canWrite(getContext())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle);

                builder.setTitle(R.string.title_need_permissions);
                builder.setMessage(R.string.dialog_need_write_setting_permission_msg);
                builder.setPositiveButton(R.string.goto_settings, (dialogInterface, i) -> openWriteSettings(dialogInterface, i));
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.show();

                return;
            }

            PlayerUtils.setAsRingtone(requireContext(), songs.get(selectedPosition));
        }
    }

    private void showRenameDialog(Song song) {
        DialogUtils.showTextInputDialog(getContext(), getString(R.string.rename), getString(R.string.msg_song_title_empty), s -> renameSong(song, s));
    }

    /**
     * Picking a different song clears isPaused, moves currentPosition and currentSongId to it and
     * starts playback. Picking the current song only resumes it when paused, and otherwise does
     * nothing.
     */
    private void playSongAt(int position) {
        if ((PlayerState.queue.isEmpty()) || (position >= 0 && position <= PlayerState.queue.size())) {
            if (songs.get(position).getId() != PlayerState.currentSongId) {
                PlayerState.isPaused = false;
                PlayerState.currentPosition = position;
                PlayerState.currentSongId = songs.get(position).getId();
                PlaybackCommands.play(getContext());
            } else if (PlayerState.isPaused) {
                PlaybackCommands.play(getContext());
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecyclerView(view);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_musics_trans, container, false);
    }

    /**
     * songAdapter is null until onViewCreated has run, so calls made before the view exists are
     * ignored.
     */
    void refreshAdapter() {
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Notifies every row whose id matches the playing song, so a song queued more than once has
     * all of its rows refreshed.
     */
    void refreshPlayingHighlight() {
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i).getId() == PlayerState.currentSongId) {
                songAdapter.notifyPlayingChanged(i);
            }
        }
    }

    @Override
    public void onPlaylistChosen(long playlistId, String playlistName, long songId) {
        DialogUtils.showConfirmDialog(getContext(),
                getString(R.string.playlist_exist),
                getString(R.string.msg_overwrite),
                () -> overwritePlaylistEntry(playlistId, playlistName, songId));
    }
}
