/* Stand-in for Android's media store (the host's MediaStore provider), which Robolectric lacks: audio, albums, artists and playlists in SQLite. */
package host.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Answers the media store URIs the app uses (authority {@code media}, volume {@code external}) from
 * an in-memory SQLite database: songs, albums and artists grouped from the songs, playlists and
 * their members. The app's own selections and sort orders are passed to SQLite unchanged. Songs
 * come in through {@link #addFolder(File)}, which reads the tags of real audio files. No album art
 * is stored.
 */
public class MediaStoreProvider extends ContentProvider {

    /** Held so the level set on jaudiotagger's logger is not lost when the logger is collected. */
    private static final Logger TAGGER_LOG = Logger.getLogger("org.jaudiotagger");

    private static final int AUDIO = 1;
    private static final int AUDIO_ID = 2;
    private static final int ALBUMS = 3;
    private static final int ARTISTS = 4;
    private static final int PLAYLISTS = 5;
    private static final int PLAYLIST_ID = 6;
    private static final int MEMBERS = 7;
    private static final int ALBUM_ART = 8;

    /** Table written and view read for each URI kind, by its number above. */
    private static final String[] TABLES =
            {null, "audio", "audio", null, null, "playlists", "playlists", "members", null};
    private static final String[] VIEWS =
            {null, "audio", "audio", "albums", "artists", "playlists", "playlists", "member_songs", null};

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "external/audio/media", AUDIO);
        MATCHER.addURI("media", "external/audio/media/#", AUDIO_ID);
        MATCHER.addURI("media", "external/audio/albums", ALBUMS);
        MATCHER.addURI("media", "external/audio/artists", ARTISTS);
        MATCHER.addURI("media", "external/audio/playlists", PLAYLISTS);
        MATCHER.addURI("media", "external/audio/playlists/#", PLAYLIST_ID);
        MATCHER.addURI("media", "external/audio/playlists/#/members", MEMBERS);
        MATCHER.addURI("media", "external/audio/albumart/#", ALBUM_ART);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Only these audio columns exist, so a projection or selection naming another
                // column that Android's media store has, such as track or year, makes SQLite throw
                // here, where the real store would return that column.
                db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                        + " _display_name TEXT, album TEXT, artist TEXT, _data TEXT, album_id INTEGER,"
                        + " artist_id INTEGER, duration INTEGER, date_added INTEGER,"
                        + " is_ringtone INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE album_keys (_id INTEGER PRIMARY KEY, name TEXT UNIQUE)");
                db.execSQL("CREATE TABLE artist_keys (_id INTEGER PRIMARY KEY, name TEXT UNIQUE)");
                db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                        + " date_added INTEGER, date_modified INTEGER)");
                db.execSQL("CREATE TABLE members (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " playlist_id INTEGER, audio_id INTEGER, play_order INTEGER)");
                db.execSQL("CREATE TRIGGER playlist_gone AFTER DELETE ON playlists"
                        + " BEGIN DELETE FROM members WHERE playlist_id = OLD._id; END");
                db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, MAX(artist) AS artist,"
                        + " NULL AS album_art, COUNT(*) AS numsongs FROM audio GROUP BY album_id");
                db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist,"
                        + " COUNT(*) AS number_of_tracks, COUNT(DISTINCT album_id) AS number_of_albums"
                        + " FROM audio GROUP BY artist_id");
                db.execSQL("CREATE VIEW member_songs AS SELECT m._id AS _id, m.playlist_id AS playlist_id,"
                        + " m.audio_id AS audio_id, m.play_order AS play_order, a.title AS title,"
                        + " a._display_name AS _display_name, a.album AS album, a.artist AS artist,"
                        + " a._data AS _data, a.album_id AS album_id, a.artist_id AS artist_id,"
                        + " a.duration AS duration, a.date_added AS date_added"
                        + " FROM members m JOIN audio a ON a._id = m.audio_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /**
     * Adds a song row for every audio file directly in the folder that jaudiotagger can read, and
     * returns how many were added. Album and artist IDs are kept per distinct name.
     */
    public int addFolder(File folder) {
        TAGGER_LOG.setLevel(Level.OFF);
        File[] files = folder.listFiles();
        if (files == null) {
            return 0;
        }
        Arrays.sort(files);
        SQLiteDatabase db = helper.getWritableDatabase();
        long now = System.currentTimeMillis() / 1000;
        int added = 0;
        for (File file : files) {
            AudioFile audio;
            try {
                audio = file.isFile() ? AudioFileIO.read(file) : null;
            } catch (Exception e) {
                continue;
            }
            if (audio == null) {
                continue;
            }
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            Tag tag = audio.getTag();
            String title = field(tag, FieldKey.TITLE);
            String album = field(tag, FieldKey.ALBUM);
            String artist = field(tag, FieldKey.ARTIST);
            ContentValues values = new ContentValues();
            values.put("title", title.isEmpty() ? (dot > 0 ? name.substring(0, dot) : name) : title);
            values.put("_display_name", name);
            values.put("album", album);
            values.put("artist", artist);
            values.put("_data", file.getAbsolutePath());
            values.put("album_id", keyOf(db, "album_keys", album));
            values.put("artist_id", keyOf(db, "artist_keys", artist));
            values.put("duration", Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000));
            values.put("date_added", now);
            db.insert("audio", null, values);
            added++;
        }
        getContext().getContentResolver().notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
        return added;
    }

    private static String field(Tag tag, FieldKey key) {
        try {
            return tag == null ? "" : tag.getFirst(key).trim();
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static long keyOf(SQLiteDatabase db, String table, String name) {
        db.execSQL("INSERT OR IGNORE INTO " + table + " (name) VALUES (?)", new Object[]{name});
        return DatabaseUtils.longForQuery(db, "SELECT _id FROM " + table + " WHERE name = ?",
                new String[]{name});
    }

    /** Adds the row ID (or playlist ID for members) of the URI in front of the caller's selection. */
    private static String where(int match, String selection) {
        String own = match == MEMBERS ? "playlist_id = ?"
                : match == AUDIO_ID || match == PLAYLIST_ID ? "_id = ?" : null;
        if (own == null) {
            return selection;
        }
        return selection == null || selection.isEmpty() ? own : own + " AND (" + selection + ")";
    }

    private static String[] args(Uri uri, int match, String[] selectionArgs) {
        if (match != MEMBERS && match != AUDIO_ID && match != PLAYLIST_ID) {
            return selectionArgs;
        }
        String[] all = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
        all[0] = uri.getPathSegments().get(3);
        if (selectionArgs != null) {
            System.arraycopy(selectionArgs, 0, all, 1, selectionArgs.length);
        }
        return all;
    }

    private static int match(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH || match == ALBUM_ART) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        int match = match(uri);
        Cursor cursor = helper.getReadableDatabase().query(VIEWS[match], projection,
                where(match, selection), args(uri, match, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = match(uri);
        // Only playlists and playlist members take inserts here; Android's media store also
        // accepts new rows on the audio URI, which this stub refuses.
        if (match != PLAYLISTS && match != MEMBERS) {
            throw new UnsupportedOperationException("Insert not supported on " + uri);
        }
        ContentValues row = new ContentValues(values);
        if (match == MEMBERS) {
            row.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
        } else if (!row.containsKey("date_added")) {
            row.put("date_added", System.currentTimeMillis() / 1000);
        }
        long id = helper.getWritableDatabase().insert(TABLES[match], null, row);
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = match(uri);
        if (TABLES[match] == null || match == MEMBERS) {
            throw new UnsupportedOperationException("Update not supported on " + uri);
        }
        int count = helper.getWritableDatabase().update(TABLES[match], values,
                where(match, selection), args(uri, match, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = match(uri);
        if (TABLES[match] == null) {
            throw new UnsupportedOperationException("Delete not supported on " + uri);
        }
        // Deleting an audio row here removes only the row and leaves the file on disk, unlike
        // Android's media store, which deletes the file as well.
        int count = helper.getWritableDatabase().delete(TABLES[match],
                where(match, selection), args(uri, match, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /** No album art is stored, so every album shows none. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Android's media store instead opens the stored art file for an album that has art.
        throw new FileNotFoundException("No album art in the stand-in media store: " + uri);
    }

    @Override
    public String getType(Uri uri) {
        // Android's media store gives a MIME type for the URIs it serves, such as a directory type
        // for the audio list; this stub gives null for every URI.
        return null;
    }
}
