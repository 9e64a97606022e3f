package com.beldanex.musicplayer.model;

/**
 * A playlist of the device's media store with the number of its songs.
 */
public class Playlist {
    private final long id;
    private String name;
    private final int count;
    private final long dateModified;

    public Playlist(long id, String name, int count, long dateModified) {
        this.id = id;
        this.name = name;
        this.count = count;
        this.dateModified = dateModified;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }
}
