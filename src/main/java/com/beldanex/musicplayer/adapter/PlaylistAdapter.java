package com.beldanex.musicplayer.adapter;

import android.content.Context;

import com.beldanex.musicplayer.listener.OnItemClickListener;
import com.beldanex.musicplayer.model.Playlist;
import com.prio.music.player.zm.R;

import java.util.List;

/**
 * Rows of playlists with their song counts. Type 1 is the playlists tab, with the more button;
 * type 2 is the playlist chooser, whose rows only take a tap.
 */
public class PlaylistAdapter extends ItemAdapter<Playlist> {
    private final int type;

    public PlaylistAdapter(Context context, List<Playlist> playlists, int type, OnItemClickListener listener) {
        super(context, playlists, listener);
        this.type = type;
    }

    @Override
    protected String getTitle(Playlist playlist) {
        return playlist.getName();
    }

    @Override
    protected String getSubtitle(Playlist playlist) {
        return context.getString(R.string.count_songs, playlist.getCount());
    }

    @Override
    protected boolean hasMoreAction() {
        return type == 1;
    }
}
