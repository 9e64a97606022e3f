/*
 * Supplies ItemAdapter with album rows. The title is the album's name, and the subtitle is a
 * localized string built from the album's artist and song count through the context that
 * ItemAdapter keeps.
 */
package com.beldanex.musicplayer.adapter;

import android.content.Context;

import com.beldanex.musicplayer.listener.OnItemClickListener;
import com.beldanex.musicplayer.model.Album;
import com.prio.music.player.zm.R;

import java.util.List;

/**
 * Rows of albums with their artist and number of songs.
 */
public class AlbumAdapter extends ItemAdapter<Album> {

    public AlbumAdapter(Context context, List<Album> albums, OnItemClickListener listener) {
        super(context, albums, listener);
    }

    @Override
    protected String getTitle(Album album) {
        return album.getName();
    }

    @Override
    protected String getSubtitle(Album album) {
        // The artist comes first and the song count second, so the placeholders in
        // R.string.album_artist_songs must expect them in that order.
        return context.getString(R.string.album_artist_songs, album.getArtist(), album.getNumberOfSongs());
    }
}
