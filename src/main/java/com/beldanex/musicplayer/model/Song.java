/*
 * Carries one track's media store fields. Its title and path can be changed after a rename; the
 * other fields are fixed by the constructor. Sorting goes through compareTo, which reads two
 * static fields shared by every Song. Setting sortBy and sortOrder therefore changes how every
 * later sort of any song list compares, and they must be set before Collections.sort or a similar
 * call.
 */
package com.beldanex.musicplayer.model;

/**
 * A track of the device's media store, as MediaHelper reads it. Lists of songs sort by the
 * static sortBy (0 title, 1 date added) and sortOrder (0 ascending, 1 descending).
 */
public class Song implements Comparable<Song> {
    /**
     * Static and shared, so a change made by one screen applies to every list sorted afterwards.
     */
    public static int sortBy;
    public static int sortOrder;

    private final long id;
    private String title;
    private final String album;
    private final String artist;
    private String path;
    private final long albumId;
    private final long artistId;
    private final long duration;
    private final long dateAdded;

    public Song(long id, String title, String album, String artist, String path, long albumId,
                long artistId, long duration, long dateAdded) {
        this.id = id;
        this.title = title;
        this.album = album;
        this.artist = artist;
        this.path = path;
        this.albumId = albumId;
        this.artistId = artistId;
        this.duration = duration;
        this.dateAdded = dateAdded;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Title and path are the only mutable fields, which lets a rename update this object in place.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getAlbumId() {
        return albumId;
    }

    @Override
    public int compareTo(Song other) {
        // For example, with sortBy 0 the titles "abc" and "ABD" compare as negative, ignoring
        // case. With sortOrder 1 the result is negated to positive, so "ABD" sorts first.
        int result = sortBy == 1 ? Long.compare(dateAdded, other.dateAdded)
                : String.CASE_INSENSITIVE_ORDER.compare(title, other.title);
        return sortOrder == 1 ? -result : result;
    }
}
