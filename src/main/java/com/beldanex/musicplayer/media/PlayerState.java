package com.beldanex.musicplayer.media;

import com.beldanex.musicplayer.model.Song;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The state of the player that the screens and PlaybackService share: the queue, the playing
 * index and song, the play modes, the list the queue came from and, for shuffle mode, the queue
 * indices still to be played, the next one first.
 */
public class PlayerState {
    public static final List<Song> queue = new ArrayList<>();
    public static final List<Integer> shuffleOrder = new ArrayList<>();

    /** -1 while no song has been chosen. */
    public static int currentPosition = -1;
    public static long currentSongId = -1;
    /** Nothing plays at first, and the first play starts its song afresh. */
    public static boolean isPaused = true;
    public static boolean isPlaying;
    public static boolean completed = true;
    public static boolean prepared;
    public static boolean restored;

    public static boolean shuffle;
    public static boolean repeatOne;
    public static boolean repeatAll;

    /** 1 favorites, 2 history, 3 playlist, 4 artist, 5 album, 6 all songs. */
    public static int songListType;
    public static long songListId;

    /** Appends every queue index to the shuffle order, in random order. */
    public static void resetIndices() {
        for (int i = 0; i < queue.size(); i++) {
            shuffleOrder.add(i);
        }
        Collections.shuffle(shuffleOrder);
    }

    /** Takes the song at queue index i out of the shuffle order and moves the later indices down. */
    public static void removeIndex(int i) {
        shuffleOrder.remove((Integer) i);
        for (int k = 0; k < shuffleOrder.size(); k++) {
            if (shuffleOrder.get(k) > i) {
                shuffleOrder.set(k, shuffleOrder.get(k) - 1);
            }
        }
    }

    /** Rebuilds the shuffle order after the mode changed: every index but the playing one. */
    public static void applyShuffle() {
        shuffleOrder.clear();
        if (shuffle) {
            resetIndices();
            shuffleOrder.remove((Integer) currentPosition);
        }
    }

    /**
     * Before playing: moves a position outside the queue to its first song, and gives shuffle
     * mode an order when it has none left.
     */
    public static void refresh() {
        if (currentPosition < 0 || currentPosition >= queue.size()) {
            currentPosition = 0;
        }
        if (shuffle && shuffleOrder.isEmpty()) {
            applyShuffle();
        }
    }
}
