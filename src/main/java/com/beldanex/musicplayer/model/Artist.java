/*
 * Holds one artist from the media store as values fixed by the constructor: id, name, album count,
 * track count and a position. Getters exist only for the id, name and the two counts;
 * ArtistAdapter reads the name and counts for its rows.
 */
package com.beldanex.musicplayer.model;

/**
 * An artist of the device's media store with the number of its albums and tracks.
 */
public class Artist {
    private final long id;
    private final String name;
    private final int numberOfAlbums;
    private final int numberOfTracks;
    private final int position;

    public Artist(long id, String name, int numberOfAlbums, int numberOfTracks, int position) {
        this.id = id;
        this.name = name;
        this.numberOfAlbums = numberOfAlbums;
        this.numberOfTracks = numberOfTracks;
        this.position = position;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getNumberOfAlbums() {
        return numberOfAlbums;
    }

    public int getNumberOfTracks() {
        return numberOfTracks;
    }
}
