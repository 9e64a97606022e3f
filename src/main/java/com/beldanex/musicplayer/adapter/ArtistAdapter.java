/*
 * Supplies ItemAdapter with artist rows. The title is the artist's name, and the subtitle is a
 * localized string built from the artist's album and track counts.
 */
package com.beldanex.musicplayer.adapter;

import android.content.Context;

import com.beldanex.musicplayer.listener.OnItemClickListener;
import com.beldanex.musicplayer.model.Artist;
import com.prio.music.player.zm.R;

import java.util.List;

/**
 * Rows of artists with their numbers of albums and songs.
 */
public class ArtistAdapter extends ItemAdapter<Artist> {

    public ArtistAdapter(Context context, List<Artist> artists, OnItemClickListener listener) {
        super(context, artists, listener);
    }

    @Override
    protected String getTitle(Artist artist) {
        return artist.getName();
    }

    @Override
    protected String getSubtitle(Artist artist) {
        // The album count comes first and the track count second, so the placeholders in
        // R.string.artist_counts must match that order.
        return context.getString(R.string.artist_counts, artist.getNumberOfAlbums(), artist.getNumberOfTracks());
    }
}
