/*
 * Shows a dialog that lets the user pick a playlist for one song and reports the choice to a
 * listener given at creation. The song id travels in the arguments bundle, while the listener is
 * held in a plain field set by newInstance. Playlists are loaded when the dialog is built, and
 * typed names are matched against that list in chooseByName.
 */
package com.beldanex.musicplayer.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prio.music.player.zm.R;
import com.beldanex.musicplayer.adapter.PlaylistAdapter;
import com.beldanex.musicplayer.listener.OnItemClickListener;
import com.beldanex.musicplayer.model.Playlist;
import com.beldanex.musicplayer.media.DialogUtils;
import com.beldanex.musicplayer.media.MediaHelper;
import com.beldanex.musicplayer.media.PlayerUtils;

import java.util.List;

public class AddToPlaylistDialog extends DialogFragment {

    private long songId;
    /**
     * Filled in onCreateDialog; chooseByName and the row click handler both read it, so they rely
     * on that load having happened first.
     */
    private List<Playlist> playlists;
    /**
     * Not kept in the bundle, so it is set only on instances made through newInstance; each call
     * on it is guarded against null.
     */
    private OnPlaylistChosenListener listener;

    /**
     * Matching ignores case, so typing "rock" picks an existing "Rock" playlist and reports it
     * through onPlaylistChosen; the first match wins and ends the loop. If no playlist matches,
     * the name goes to addSongToNewPlaylist instead.
     */
    private void chooseByName(String name) {
        for (Playlist playlist : playlists) {
            if (name.equalsIgnoreCase(playlist.getName())) {
                if (listener != null) {
                    listener.onPlaylistChosen(playlist.getId(), name, songId);
                }
                return;
            }
        }
        if (listener != null) {
            listener.addSongToNewPlaylist(name, songId);
        }
    }

    public interface OnPlaylistChosenListener {
        void onPlaylistChosen(long playlistId, String playlistName, long songId);

        void addSongToNewPlaylist(String playlist, long songId);
    }

    /**
     * Use this rather than the constructor, so that both the song id and the listener are set.
     */
    public static AddToPlaylistDialog newInstance(long songId,
                                                  OnPlaylistChosenListener listener) {
        AddToPlaylistDialog dialog = new AddToPlaylistDialog();
        Bundle bundle = new Bundle();
        bundle.putLong("song_id", songId);
        dialog.setArguments(bundle);
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The window can be null, so the animation style is applied only when it exists.
        if (getDialog().getWindow() != null)
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        songId = getArguments().getLong("song_id");
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_choose_playlist, null);
        RecyclerView rvPlaylist = view.findViewById(R.id.rv_playlist);

        rvPlaylist.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Loaded each time the dialog is built, so the list shows the playlists as they are when
        // it opens.
        playlists = MediaHelper.getPlaylists(getActivity());

        PlaylistAdapter adapter = new PlaylistAdapter(getActivity(), playlists, 2,
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {

                        if (listener != null) {
                            // The tapped row's name is passed to addSongToNewPlaylist, and the
                            // dialog closes whether or not a listener is set.
                            listener.addSongToNewPlaylist(playlists.get(position).getName(), songId);
                        }
                        dismiss();
                    }
                });

        rvPlaylist.setAdapter(adapter);

        View btnCreate = view.findViewById(R.id.create_new);
        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayerUtils.resetState(getActivity());
                // The entered text is resolved by chooseByName against the playlists loaded for
                // this dialog.
                DialogUtils.showTextInputDialog(getActivity(), getString(R.string.create_new), "Playlist name cannot empty", new DialogUtils.TextInputCallback() {
                    @Override
                    public void onTextEntered(String name) {
                        chooseByName(name);
                    }
                });
                // This dialog closes as soon as the input dialog is requested; the input callback
                // still uses this object's fields.
                dismiss();
            }
        });


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        // A null click listener makes Cancel simply close the dialog.
        builder.setNegativeButton(R.string.dialog_btn_cancel, null);
        builder.setView(view);
        return builder.create();
    }
}
