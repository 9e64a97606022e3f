/*
 * Holds one album from the media store as values fixed by the constructor: id, name, artist, art
 * path, song count and a position. Getters exist only for the id, name, artist and song count;
 * AlbumAdapter reads the last three to fill its rows.
 */
package com.beldanex.musicplayer.model;

/**
 * An album of the device's media store with its artist, art path and number of songs.
 */
public class Album {
    private final long id;
    private final String name;
    private final String artist;
    private final String albumArt;
    private final int numberOfSongs;
    private final int position;

    public Album(long id, String name, String artist, String albumArt, int numberOfSongs, int position) {
        this.id = id;
        this.name = name;
        this.artist = artist;
        this.albumArt = albumArt;
        this.numberOfSongs = numberOfSongs;
        this.position = position;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getArtist() {
        return artist;
    }

    public int getNumberOfSongs() {
        return numberOfSongs;
    }
}
