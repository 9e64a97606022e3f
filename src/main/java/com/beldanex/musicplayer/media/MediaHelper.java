/*
 * Reads and edits the device's audio library through MediaStore queries on the external volume,
 * and turns cursor rows into Song, Album, Artist and Playlist objects. The song-list readers
 * querySongs, searchSongsByPath, getPlaylistSongs and getSongById each take the title from the
 * display name via stripExtension and replace an empty artist with "Unknown". Favorites and
 * history are stored in preferences as id strings, which querySongs turns into songs.
 * restorePlaybackState rebuilds the queue from the saved list type and id. addToQueue, playNext
 * and playSongs change PlayerState.queue and shuffleOrder together and then call back into
 * MainActivity, so the activity they are given must be a MainActivity.
 */
package com.beldanex.musicplayer.media;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.prio.music.player.zm.R;
import com.beldanex.musicplayer.activity.MainActivity;
import com.beldanex.musicplayer.model.Album;
import com.beldanex.musicplayer.model.Artist;
import com.beldanex.musicplayer.model.Playlist;
import com.beldanex.musicplayer.model.Song;
import com.beldanex.musicplayer.playback.PlaybackCommands;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MediaHelper {

    /**
     * Written in this class only by getAlbums. It maps each artist name, after the "Unknown"
     * substitution, to an album id. An artist with several albums keeps the id of the row read
     * last, which under the ALBUM ASC sort is the alphabetically last album. Nothing here clears
     * the map, so entries from earlier calls remain.
     */
    public static HashMap<String, Long> albumIdsByArtist = new HashMap<>();

    /**
     * Adds a song to the playlist whose name matches playlistName ignoring case, and creates that
     * playlist first if none matches. A toast is shown for each outcome. Returns true only when a
     * new member row was inserted. A zero song id, a song already in the playlist, a null count
     * cursor or an exception all return false.
     */
    public static boolean addSongToPlaylist(Context context, String playlistName, long songId) {
        // A song id of 0 is treated as no song, the same sentinel that getSongById rejects.
        if (songId == 0) {
            ToastUtils.showToast(context, R.string.song_not_exist, 1);
            return false;
        }

        ContentResolver resolver = context.getContentResolver();

        long playlistId = 0;

        Cursor cursor = resolver.query(
                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME},
                null,
                null,
                null
        );

        // Scans every playlist and stops at the first name that matches case-insensitively, so
        // when names differ only in case the first row returned wins.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                int columnplaylistname = cursor.getColumnIndex(MediaStore.Audio.Playlists.NAME);
                String name = cursor.getString(columnplaylistname);

                if (name.equalsIgnoreCase(playlistName)) {
                    int columnplaylistid = cursor.getColumnIndex(MediaStore.Audio.Playlists._ID);
                    playlistId = cursor.getLong(columnplaylistid);
                    break;
                }
            } while (cursor.moveToNext());
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

        Uri URI = null;
        // A playlistId still at 0 means nothing matched. The result of insert is not used, so
        // after inserting, the new id is looked up again by name. If that lookup also returns 0,
        // the members URI is built with id 0.
        if (playlistId == 0) {
            ContentValues m_cv = new ContentValues();
            m_cv.put(MediaStore.Audio.Playlists.NAME, playlistName);
            m_cv.put(MediaStore.Audio.Playlists.DATE_MODIFIED, System.currentTimeMillis());
            resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, m_cv);

            long newPlaylistId = getPlaylistIdByName(context, playlistName);
            URI = MediaStore.Audio.Playlists.Members.getContentUri("external", newPlaylistId);
            AppLogger.log("Added Playlist: " + URI);
        } else {
            URI = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        }

        if (URI != null) {
            // Looks for an existing member row with this audio id so the same song is not added
            // twice.
            Cursor cursor1 = resolver.query(URI, null, "audio_id=?",
                    new String[]{String.valueOf(songId)}, null);

            if (cursor1 != null && cursor1.getCount() > 0) {
                cursor1.moveToFirst();
                ToastUtils.showToast(context, R.string.song_available_in_playlist, 0);
                cursor1.close();
                return false;
            } else if (cursor1 != null) {
                cursor1.close();
            }

            try {
                Cursor cur = null;
                int cnt = 0;
                // From Android Q on, the members URI is queried with all columns and the count is
                // the cursor's row count. On older versions a count(*) projection is passed and
                // its single value is read from column 0. Either way cnt ends up as the current
                // number of members.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    cur = resolver.query(URI, null,
                            null, null, null);
                } else {
                    cur = resolver.query(URI, new String[]{"count(*)"}, null, null,
                            null);
                }

                // If the count query returns null, nothing is inserted and control falls through
                // to the failure toast.
                if (cur != null) {
                    cur.moveToFirst();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        cnt = cur.getCount();
                    } else {
                        cnt = cur.getInt(0);
                    }
                    cur.close();

                    ContentValues values = new ContentValues();
                    // The play order is the current member count, so the songs keep the order they
                    // were added in. For example, 3 members give a play order of 3.
                    values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, cnt);
                    values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songId);

                    resolver.insert(URI, values);

                    ToastUtils.showToastMessage(context, context.getString(R.string.add_to_playlist_success, playlistName), 0);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reached when the count cursor was null or any step in the try block threw.
        ToastUtils.showToast(context, R.string.add_to_playlist_failed, 0);
        return false;
    }

    /**
     * Appends each song whose id is not already in PlayerState.queue and adds its new queue index
     * to shuffleOrder. For example, a queue of 4 with one new song puts the song at index 4 and
     * adds 4 to shuffleOrder.
     */
    public static void addToQueue(Activity activity, List<Song> songs) {
        // An empty list only shows a toast; a null list would throw here.
        if (songs.isEmpty()) {
            ToastUtils.showToast(activity, R.string.song_list_empty, 0);
            return;
        }

        boolean isSuccess = false;
        for (Song song : songs) {
            boolean isAlive = false;
            // The scan does not stop at a match; isAlive only records whether any queued song has
            // the same id.
            for (Song songPlaying : PlayerState.queue) {
                if (songPlaying.getId() == song.getId()) {
                    isAlive = true;
                }
            }

            if (!isAlive) {
                PlayerState.queue.add(song);
                PlayerState.shuffleOrder.add(PlayerState.queue.size() - 1);
                isSuccess = true;
            }
        }

        if (isSuccess) {
            // The whole shuffleOrder is reshuffled, not only the new entries. The activity is then
            // cast to MainActivity, so any other Activity would throw ClassCastException.
            Collections.shuffle(PlayerState.shuffleOrder);
            ((MainActivity)activity).updatePlayerState();
            ToastUtils.showToast(activity, R.string.msg_add_to_queue, 0);
        } else {
            ToastUtils.showToast(activity, R.string.msg_songs_in_queue, 0);
        }
    }

    /**
     * Deletes the playlist row with this id and returns the number of rows the resolver reports as
     * deleted, or 0 when context is null.
     */
    public static int deletePlaylist(Context context, long playlistId) {
        if (context == null) {
            return 0;
        }

        ContentResolver resolver = context.getContentResolver();
        return resolver.delete(
                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Playlists._ID + "=?",
                new String[]{String.valueOf(playlistId)}
        );
    }

    /**
     * Removes every member row of the playlist but keeps the playlist row itself. A null context
     * or an id of 0 does nothing.
     */
    public static void clearPlaylist(Context context, long playlistId) {
        if (context == null || playlistId == 0) {
            return;
        }

        ContentResolver resolver = context.getContentResolver();

        resolver.delete(
                MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                null,
                null
        );
    }

    /**
     * Decodes the album art stored for the given album, or returns null if none can be read.
     */
    public static Bitmap loadAlbumArt(Context context, long albumId) {
        if(context == null) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();

        Bitmap bitmap = null;
        // Both Exception and Error are caught and ignored. A missing image, a failed open or an
        // OutOfMemoryError while decoding therefore all end with the null bitmap being returned.
        try {
            // Builds the same albumart URI as getAlbumArtUri and decodes the bitmap straight from
            // the file descriptor that the resolver opens for reading.
            Uri uri = ContentUris.withAppendedId(
                    Uri.parse("content://media/external/audio/albumart"),
                    albumId);
            ParcelFileDescriptor descriptor =
                    context.getContentResolver().openFileDescriptor(uri, "r");
            if (descriptor != null) {
                bitmap = BitmapFactory.decodeFileDescriptor(
                        descriptor.getFileDescriptor(),
                        null,
                        options);
                descriptor.close();
            }
        } catch (Error | Exception ignored) {
        }
        return bitmap;
    }

    /**
     * Returns every album in MediaStore sorted by album name, with an empty album or artist name
     * replaced by "Unknown". A null context or an empty or failed query gives an empty list. Each
     * call also writes into albumIdsByArtist.
     */
    public static List<Album> getAlbums(Context context) {
        List<Album> albumList = new ArrayList<Album>();
        if (context == null) {
            return albumList;
        }

        String projection[] = {
                MediaStore.Audio.Albums._ID,
                MediaStore.Audio.Albums.ALBUM,
                MediaStore.Audio.Albums.ARTIST,
                MediaStore.Audio.Albums.ALBUM_ART,
                MediaStore.Audio.Albums.NUMBER_OF_SONGS
        };
        final String sortOrder = MediaStore.Audio.Albums.ALBUM + " ASC";
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                projection,
                null,
                null,
                sortOrder
        );

        if (cursor != null && cursor.moveToFirst()) {
            do {
                long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Albums._ID));

                String albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM));
                if (TextUtils.isEmpty(albumName)) {
                    albumName = "Unknown";
                }
                String artistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST));
                if (TextUtils.isEmpty(artistName)) {
                    artistName = "Unknown";
                }
                String albumArt = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
                int numberOfSong = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS));

                Album album = new Album(albumId, albumName, artistName, albumArt, numberOfSong, 0);
                albumList.add(album);
                // Records the album id under the substituted artist name, overwriting any album
                // stored earlier for the same artist.
                albumIdsByArtist.put(artistName, albumId);
            } while (cursor.moveToNext());
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

        return albumList;
    }

    /**
     * Returns every artist sorted by name, with album and track counts and "Unknown" for an empty
     * name. A null context or an empty or failed query gives an empty list.
     */
    public static List<Artist> getArtists(Context context) {
        List<Artist> artistList = new ArrayList<Artist>();
        if (context == null) {
            return artistList;
        }

        String projection[] = {
                MediaStore.Audio.Artists._ID,
                MediaStore.Audio.Artists.ARTIST,
                MediaStore.Audio.Artists.NUMBER_OF_TRACKS,
                MediaStore.Audio.Artists.NUMBER_OF_ALBUMS,
        };
        final String sortOrder = MediaStore.Audio.Artists.ARTIST + " ASC";

        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                projection,
                null,
                null,
                sortOrder
        );

        if (cursor != null && cursor.moveToFirst()) {
            do {
                long artistId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Artists._ID));

                String artistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST));
                if (TextUtils.isEmpty(artistName)) {
                    artistName = "Unknown";
                }

                int numOfAlbum = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS));
                int numOfTrack = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS));

                Artist artist = new Artist(artistId, artistName, numOfAlbum, numOfTrack, 0);
                artistList.add(artist);
            } while (cursor.moveToNext());
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return artistList;
    }

    /**
     * Only builds the albumart content URI for the album and queries nothing, so the URI it
     * returns may point at no image.
     */
    public static Uri getAlbumArtUri(long albumId) {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    /**
     * Rebuilds the queue from the list saved in preferences. song_type picks the source: 1
     * favorites, 2 history, 3 playlist, 4 artist, 5 album, and any other non-zero value all songs;
     * song_list_id is that source's id. Returns false when either saved value is 0 or the list
     * comes back null or empty. Otherwise it appends the songs to PlayerState.queue, sets restored
     * and returns true.
     */
    public static boolean restorePlaybackState(Context context) {
        if (context == null) {
            return false;
        }

        SharedPreferences prefs = PlayerUtils.getPreferences(context);

        long songListId = prefs.getLong("song_list_id", 0);
        int songListType = prefs.getInt("song_type", 0);
        // Both saved values must be non-zero. PlayerState.songListId and songListType are set
        // before the list is loaded, so they stay set even when restoring then returns false.
        if (songListId != 0 && songListType != 0) {
            PlayerState.songListId = songListId;
            PlayerState.songListType = songListType;

            long songId = prefs.getLong("song_id", 0);
            int songPos = prefs.getInt("song_pos", -1);

            List<Song> songList;
            switch (songListType) {
                case 1:
                    songList = getFavorites(context);
                    break;
                case 2:
                    songList = getHistory(context);
                    break;
                case 3:
                    songList = getPlaylistSongs(context, songListId);
                    break;
                case 4:
                    songList = querySongs(context, (MediaStore.Audio.Media.ARTIST_ID + " = " + songListId));
                    break;
                case 5:
                    songList = querySongs(context, (MediaStore.Audio.Media.ALBUM_ID + " = " + songListId));
                    break;
                default:
                    songList = querySongs(context, null);
            }

            // getFavorites and getHistory return null when their preference is empty, which is why
            // null is checked as well as emptiness.
            if (songList == null || songList.isEmpty()) {
                return false;
            }

            PlayerState.restored = true;
            // addAll appends, so anything already in the queue stays in front of the restored
            // songs.
            PlayerState.queue.addAll(songList);
            final int songPlayPos = songPosById(songList, songId);

            // The saved position is kept only when it points at the saved song. For example, if
            // the saved song is found at index 3 and song_pos is 3, position 3 is restored. With
            // song_pos 5, or a song not in the list, playback restarts at index 0 with that song's
            // id.
            if (songPlayPos != -1) {
                PlayerState.currentSongId = songId;
                if (songPos >= 0 && songPos < songList.size() && songPos == songPlayPos) {
                    PlayerState.currentPosition = songPos;
                } else {
                    PlayerState.currentPosition = 0;
                    PlayerState.currentSongId = songList.get(0).getId();
                }
                return true;
            } else {
                PlayerState.currentPosition = 0;
                PlayerState.currentSongId = songList.get(0).getId();
                return true;
            }
        }

        return false;
    }

    /**
     * Loads one song by its MediaStore id. Returns null for a null context, an id of 0, no
     * matching row or an empty DATA path. Unlike querySongs, it does not check that the file
     * exists on disk.
     */
    public static Song getSongById(Context context, long songId) {
        if (context != null && songId != 0) {
            String projection[] = {
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.ARTIST_ID,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.DATE_ADDED
            };
            long id;
            String title;
            String album;
            String artist;
            String data;
            String fileName;
            long albumId;
            long artistId;
            long duration;
            long dateAdded;

            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    MediaStore.Audio.Media._ID + "=" + songId,
                    null,
                    null
            );

            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                data = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                artistId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
                duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED));

                if (TextUtils.isEmpty(data)) {
                    cursor.close();
                    return null;
                }

                // The displayed title is always taken from the file name
                title = stripExtension(fileName);
                if (TextUtils.isEmpty(artist)) {
                    artist = "Unknown";
                }

                cursor.close();
                return new Song(id, title, album, artist, data, albumId, artistId, duration, dateAdded);
            }
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        return null;
    }

    /**
     * Reads favorite ids from pref_list_favorites and drops its last character as the trailing
     * separator, so "12,7," becomes the clause _ID IN (12,7). Returns an empty list for a null
     * context but null when the preference is empty. Songs come back in querySongs order, not the
     * order they were saved in.
     */
    public static List<Song> getFavorites(Context context) {
        if (context == null) {
            return new ArrayList<Song>();
        }

        SharedPreferences settings = PlayerUtils.getPreferences(context);
        String idsPlaylist = settings.getString("pref_list_favorites", "");

        if ("".equals(idsPlaylist)) {
            return null;
        }

        String ids = idsPlaylist.substring(0, idsPlaylist.length() - 1);
        return querySongs(context, MediaStore.Audio.Media._ID + " IN (" + ids + ")");
    }

    /**
     * Returns history songs in the order their ids are stored in pref_list_history, trimmed to
     * pref_num_of_song_history entries (default 50). A null context gives an empty list and an
     * empty preference gives null.
     */
    public static List<Song> getHistory(Context context) {
        List<Song> result = new ArrayList<>();

        if (context == null) {
            return result;
        }

        SharedPreferences settings = PlayerUtils.getPreferences(context);
        String queuePlaylist = settings.getString("pref_list_history", "");
        if ("".equals(queuePlaylist)) {
            return null;
        }

        final int tmpList = settings.getInt("pref_num_of_song_history", 50);

        // Drops the trailing comma of the stored string. The query runs on the full id list,
        // before any trimming below.
        String list = queuePlaylist.substring(0, queuePlaylist.length() - 1);
        List<Song> listTmp = querySongs(context, MediaStore.Audio.Media._ID + " IN (" + list + ")");

        String[] listId = list.split(",");

        // When there are more ids than the limit, only the first tmpList ids are kept and written
        // back with a trailing comma. For example, "5,3,9," with a limit of 2 stores "5,3,", and
        // split then gives 5 and 3 because split drops the trailing empty string.
        if (listId.length > tmpList) {
            list = "";
            for (int i = 0; i < tmpList; i++) {
                list += listId[i] + ",";
            }
            listId = list.split(",");
            settings.edit().putString("pref_list_history", list).apply();
        }

        // Reorders the query results to follow the stored id order. Each matched song is removed
        // from listTmp, so an id listed twice is added only once, and ids with no existing song
        // are skipped.
        for (String id : listId) {
            for (int i = 0; i < listTmp.size(); i++) {
                if (listTmp.get(i).getId() == Long.parseLong(id)) {
                    result.add(listTmp.get(i));
                    listTmp.remove(i);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns the id of the first playlist whose name matches ignoring case. Returns 0 when the
     * context is null or nothing matches, and addSongToPlaylist treats 0 as not found.
     */
    public static long getPlaylistIdByName(Context context, String playlistName) {
        if (context == null) {
            return 0;
        }

        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME},
                null,
                null,
                null
        );

        if (cursor != null && cursor.moveToFirst()) {
            do {
                int columnplaylistname = cursor.getColumnIndex(MediaStore.Audio.Playlists.NAME);
                String playlist_name = cursor.getString(columnplaylistname);

                if (playlist_name.equalsIgnoreCase(playlistName)) {
                    int columnplaylistid = cursor.getColumnIndex(MediaStore.Audio.Playlists._ID);
                    long playlistId = cursor.getLong(columnplaylistid);
                    cursor.close();
                    return playlistId;
                }
            } while (cursor.moveToNext());
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return 0;
    }

    /**
     * Returns all playlists, since a limit of 0 means no limit.
     */
    public static List<Playlist> getPlaylists(Context context) {
        return getPlaylistsLimited(context, 0);
    }

    /**
     * Lists playlists newest first by date added, each with its member count. A non-zero limited
     * caps the result by appending a LIMIT clause to the sort order string.
     */
    public static List<Playlist> getPlaylistsLimited(Context context, int limited) {
        List<Playlist> playlistList = new ArrayList<Playlist>();

        if (context == null) {
            return playlistList;
        }

        String PLAYLIST_PROJECTION[] = {
                MediaStore.Audio.Playlists._ID,
                MediaStore.Audio.Playlists.NAME,
                MediaStore.Audio.Playlists.DATE_ADDED
        };
        String sortOrder = MediaStore.Audio.Playlists.DATE_ADDED + " DESC";
        if (limited != 0) {
            sortOrder = "date_added DESC LIMIT " + limited;
        }

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        // Both branches issue the same query; the limit lives only in sortOrder.
        if (limited == 0) {
            cursor = resolver.query(
                    MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                    PLAYLIST_PROJECTION,
                    null,
                    null,
                    sortOrder
            );
        } else {
            cursor = resolver.query(
                    MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                    PLAYLIST_PROJECTION,
                    null,
                    null,
                    sortOrder
            );
        }

        if (cursor != null && cursor.moveToFirst()) {
            int columnplaylistid = cursor.getColumnIndex(MediaStore.Audio.Playlists._ID);
            int columnplaylistname = cursor.getColumnIndex(MediaStore.Audio.Playlists.NAME);
            int columnplaylistdateadd = cursor.getColumnIndex(MediaStore.Audio.Playlists.DATE_ADDED);

            do {
                long playlistId = cursor.getLong(columnplaylistid);
                String playlist_name = cursor.getString(columnplaylistname);
                if (TextUtils.isEmpty(playlist_name)) {
                    playlist_name = "Unknown";
                }
                long dateModified = cursor.getLong(columnplaylistdateadd);

                // Each playlist needs one more query to count its members, using the same version
                // split as addSongToPlaylist. If that query returns nothing or throws, the
                // playlist is still listed with a count of 0.
                Cursor cur = null;
                int cnt = 0;
                try {
                    Uri URI = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        cur = resolver.query(URI, null, null, null, null);
                    } else {
                        cur = resolver.query(URI, new String[]{"count(*)"}, null, null, null);
                    }

                    if (cur != null && cur.moveToFirst()) {
                        cur.moveToFirst();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            cnt = cur.getCount();
                        } else {
                            cnt = cur.getInt(0);
                        }
                        cur.close();
                    } else {
                        if (cur != null) {
                            cur.close();
                        }
                        cnt = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Playlist playlist = new Playlist(playlistId, playlist_name, cnt, dateModified);
                playlistList.add(playlist);
            } while (cursor.moveToNext());
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

        return playlistList;
    }

    /**
     * Returns songs matching the raw SQL where clause, or all songs when it is null. Rows whose
     * DATA path is empty or whose file no longer exists are skipped. The where string is used as
     * given, so callers build it themselves, as restorePlaybackState and getFavorites do.
     */
    public static List<Song> querySongs(Context context, String where) {
        List<Song> result = new ArrayList<>();

        if (context == null) {
            return result;
        }

        String projection[] = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ARTIST_ID,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATE_ADDED
        };
        long id;
        String title;
        String album;
        String artist;
        String data;
        long albumId;
        long artistId;
        long duration;
        String fileName;
        long dateAdded;

        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection,
                where,
                null,
                "date_added DESC"
        );

        if (cursor != null && cursor.moveToFirst()) {
            do {
                id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                data = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                artistId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
                duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED));

                // In a do-while, continue still runs the moveToNext test, so a skipped row just
                // moves on to the next one.
                if (TextUtils.isEmpty(data) || !(new File(data).exists())) {
                    continue;
                }

                title = stripExtension(fileName);
                if (TextUtils.isEmpty(artist)) {
                    artist = "Unknown";
                }

                result.add(new Song(id, title, album, artist, data, albumId, artistId, duration, dateAdded));
            } while (cursor.moveToNext());

            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

        // Song.sortBy and Song.sortOrder are static, so they are loaded from preferences right
        // before sorting and stay set afterwards. Collections.sort is stable, so songs that
        // compare equal keep the date_added DESC order of the query.
        SharedPreferences sp = PlayerUtils.getPreferences(context);
        Song.sortBy = sp.getInt("pref_sort_by", 0);
        Song.sortOrder = sp.getInt("pref_sort_order", 0);
        Collections.sort(result);
        return result;
    }

    /**
     * Finds songs whose DATA path contains path anywhere, using a bound LIKE pattern; % and _
     * inside path still act as LIKE wildcards. Returns an empty list for a null context or an
     * empty path. Unlike querySongs, it does not check that the files exist.
     */
    public static List<Song> searchSongsByPath(Context context, String path) {
        List<Song> result = new ArrayList<>();

        if (context == null || TextUtils.isEmpty(path)) {
            return result;
        }

        String projection[] = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ARTIST_ID,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATE_ADDED
        };

        String where = MediaStore.Audio.Media.DATA + " LIKE ?";
        String[] params = new String[]{"%" + path + "%"};

        long id;
        String title;
        String album;
        String artist;
        String data;
        long albumId;
        long artistId;
        long duration;
        String fileName;
        long dateAdded;

        // The query sorts by DATE_ADDED ascending, which only decides the order of songs that the
        // final sort treats as equal.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection,
                where,
                params,
                MediaStore.Audio.Media.DATE_ADDED
        );

        if (cursor != null && cursor.moveToFirst()) {
            do {
                id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                data = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                artistId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
                duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED));

                if (TextUtils.isEmpty(data)) {
                    continue;
                }

                title = stripExtension(fileName);

                if (TextUtils.isEmpty(artist)) {
                    artist = "Unknown";
                }

                result.add(new Song(id, title, album, artist, data, albumId, artistId, duration, dateAdded));
            } while (cursor.moveToNext());

            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

        SharedPreferences sp = PlayerUtils.getPreferences(context);
        Song.sortBy = sp.getInt("pref_sort_by", 0);
        Song.sortOrder = sp.getInt("pref_sort_order", 0);
        Collections.sort(result);
        return result;
    }

    /**
     * Returns the members of one playlist as songs, newest added first. A null context or a
     * non-positive id gives an empty list. The id comes from AUDIO_ID, so each Song carries the
     * media id rather than the member row id. The PLAY_ORDER written by addSongToPlaylist is not
     * used for ordering.
     */
    public static List<Song> getPlaylistSongs(Context context, long playlistId) {
        if (context == null || playlistId <= 0) {
            return new ArrayList<Song>();
        }

        List<Song> musicList = new ArrayList<Song>();

        String projection[] = {
                MediaStore.Audio.Playlists.Members.AUDIO_ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ARTIST_ID,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATE_ADDED
        };
        final String sortOrder = MediaStore.Audio.Media.DATE_ADDED + " DESC";

        long id;
        String title;
        String album;
        String artist;
        String data;
        long albumId;
        long artistId;
        long duration;
        String fileName;
        long dateAdded;

        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                projection,
                null,
                null,
                sortOrder
        );

        if (cursor != null && cursor.moveToFirst())
        {
            do {
                id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID));
                title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                data = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                artistId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
                duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED));

                if (TextUtils.isEmpty(data)) {
                    continue;
                }

                title = stripExtension(fileName);
                if (TextUtils.isEmpty(artist)) {
                    artist = "Unknown";
                }

                musicList.add(new Song(id, title, album, artist, data, albumId, artistId, duration, dateAdded));
            } while (cursor.moveToNext());
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return musicList;
    }

    /**
     * Removes the text after the last dot of a file name: "track.mp3" gives "track" and "a.b.mp3"
     * gives "a.b". A name whose only dot is at index 0, such as ".mp3", is kept whole because pos
     * must be above 0. An empty or null name becomes "Song Unknown".
     */
    private static String stripExtension(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            fileName = "Song Unknown";
        } else {
            int pos = fileName.lastIndexOf(".");
            if (pos > 0) {
                fileName = fileName.substring(0, pos);
            }
        }
        return fileName;
    }

    /**
     * Moves each song, except the one currently playing, into the slot right after
     * PlayerState.currentPosition. Because every song is inserted at that same slot, the last song
     * in the list ends up playing first among them. Copies already in the queue are removed first,
     * and shuffleOrder is kept in step with every index change.
     */
    public static void playNext(Activity activity, List<Song> songs) {
        if (songs.isEmpty()) {
            ToastUtils.showToast(activity, R.string.song_list_empty, 0);
            return;
        }

        for (Song song : songs) {
            if (song.getId() != PlayerState.currentSongId) {

                // Removing a queued copy that sits before the current song shifts the current song
                // down by one, so currentPosition is decremented to keep pointing at it.
                for (int i = 0; i < PlayerState.queue.size(); i++) {
                    if (PlayerState.queue.get(i).getId() == song.getId()) {
                        if (i < PlayerState.currentPosition) {
                            PlayerState.currentPosition -= 1;
                        }
                        PlayerState.removeIndex(i);
                        PlayerState.queue.remove(i);
                    }
                }

                PlayerState.queue.add(PlayerState.currentPosition + 1, song);

                // After the insert, every queue index above currentPosition has moved up by one,
                // so the matching shuffleOrder entries are bumped and the new slot is then put at
                // the front. For example, with currentPosition 2 in a queue of 5, the song goes in
                // at 3, entries 3 and 4 become 4 and 5, and 3 is prepended.
                for (int i = 0; i < PlayerState.shuffleOrder.size(); i++) {
                    Integer index = PlayerState.shuffleOrder.get(i);
                    if (index > PlayerState.currentPosition) {
                        PlayerState.shuffleOrder.set(i, index + 1);
                    }
                }

                PlayerState.shuffleOrder.add(0, PlayerState.currentPosition + 1);
            }
        }

        // Takes the first songs.size() entries of shuffleOrder, shuffles them and puts them back
        // at the front. The next-up songs then play in random order among themselves, but before
        // the rest of shuffleOrder.
        List<Integer> indexs = new ArrayList<>();
        for (int i = 0; i < songs.size(); i++) {
            indexs.add(PlayerState.shuffleOrder.get(0));
            PlayerState.shuffleOrder.remove(0);
        }
        Collections.shuffle(indexs);
        for (int i = 0; i < songs.size(); i++) {
            PlayerState.shuffleOrder.add(0, indexs.get(i));
        }
        ((MainActivity)activity).updatePlayerState();
        ToastUtils.showToast(activity, R.string.msg_play_next, 0);
    }

    /**
     * Linear search that returns the index of the first song with this id, or -1 if there is none.
     */
    private static int songPosById(List<Song> songList, long songId) {
        for (int i = 0; i < songList.size(); i++) {
            if (songId == songList.get(i).getId()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Replaces the queue with songs and starts shuffled playback, forcing shuffle on in both
     * PlayerState and the pref_shuffle preference. shuffleOrder is cleared only when playlistId
     * differs from PlayerState.songListId, so replaying the same list keeps its existing order.
     * This method does not set songListId itself.
     */
    public static void playSongs(Activity activity, List<Song> songs, long playlistId, int playlistType) {
        PlayerState.songListType = playlistType;
        PlayerState.shuffle = true;
        SharedPreferences preferences = PlayerUtils.getPreferences(activity);
        preferences.edit().putBoolean("pref_shuffle", true).apply();
        PlayerState.queue.clear();
        PlayerState.queue.addAll(songs);
        if (PlayerState.songListId != playlistId) {
            PlayerState.shuffleOrder.clear();
        }
        // PlaybackCommands.playShuffle receives the playlist id. The activity, cast to
        // MainActivity, then expands the sliding panel.
        PlaybackCommands.playShuffle(activity, playlistId);
        ((MainActivity)activity).setSlidingPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    /**
     * Renames the playlist with this id and returns the number of rows the resolver reports as
     * updated, or 0 for a null context. _ID is also put into the values, with the same id.
     */
    public static int renamePlaylist(Context context, long playlistId, String newName) {
        if (context == null) {
            return 0;
        }

        int result = 0;
        ContentResolver resolver = context.getContentResolver();

        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists._ID, playlistId);
        values.put(MediaStore.Audio.Playlists.NAME, newName);

        result = resolver.update(
                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                values,
                MediaStore.Audio.Playlists._ID + "=?",
                new String[]{String.valueOf(playlistId)}
        );

        return result;
    }
}
