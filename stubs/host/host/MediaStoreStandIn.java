/*
 * Serves the media provider's audio uris from a SQLite database held in memory. onCreate runs the
 * schema's statements and then loads the library file. Each request first maps its uri to a table
 * or view and adds the uri's ids as where conditions. Reads use the views, while writes to genre
 * and playlist members go to the map tables. Every write then notifies the uri's observers.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the device's media library: the "media" content provider over an in-memory SQLite
 * database with the MediaStore audio tables (media, albums, artists, genres and their members,
 * playlists and their members), seeded from stubs/data/media_library.tsv.
 * {@link #install()} registers it in place of Robolectric's own and tells Robolectric's
 * MediaPlayer shadow the duration of each track's file.
 */
public class MediaStoreStandIn extends ContentProvider {

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int MEDIA = 1, MEDIA_ID = 2, ALBUMS = 3, ARTISTS = 5, ARTIST_ID = 6,
            GENRES = 8, GENRE_MEMBERS = 10, PLAYLISTS = 11, PLAYLIST_ID = 12, PLAYLIST_MEMBERS = 13,
            PLAYLIST_MEMBER_ID = 14;

    static {
        String[][] paths = {{"audio/media", "1"}, {"audio/media/#", "2"}, {"audio/albums", "3"},
                {"audio/artists", "5"}, {"audio/artists/#", "6"}, {"audio/genres", "8"},
                {"audio/genres/#/members", "10"}, {"audio/playlists", "11"}, {"audio/playlists/#", "12"},
                {"audio/playlists/#/members", "13"}, {"audio/playlists/#/members/#", "14"}};
        for (String[] p : paths) MATCHER.addURI("media", "*/" + p[0], Integer.parseInt(p[1]));
    }

    private static final String SCHEMA =
            "CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT,"
            + " title_key TEXT, artist TEXT, artist_id INTEGER, artist_key TEXT, album TEXT, album_id INTEGER,"
            + " album_key TEXT, duration INTEGER, track INTEGER, year INTEGER, composer TEXT,"
            + " mime_type TEXT DEFAULT 'audio/mpeg', size INTEGER DEFAULT 0, date_added INTEGER DEFAULT 0,"
            + " date_modified INTEGER DEFAULT 0, is_music INTEGER DEFAULT 1, is_ringtone INTEGER DEFAULT 0,"
            + " is_alarm INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0, is_podcast INTEGER DEFAULT 0,"
            + " bookmark INTEGER);"
            + "CREATE VIEW albums AS SELECT album_id AS _id, album_id, album, album_key, artist, artist_id,"
            + " artist_key, NULL AS album_art, count(*) AS numsongs, min(year) AS minyear, max(year) AS maxyear"
            + " FROM audio GROUP BY album_id;"
            + "CREATE VIEW artists AS SELECT artist_id AS _id, artist, artist_key,"
            + " count(DISTINCT album_id) AS number_of_albums, count(*) AS number_of_tracks FROM audio GROUP BY artist_id;"
            + "CREATE TABLE genres (_id INTEGER PRIMARY KEY, name TEXT);"
            + "CREATE TABLE audio_genres_map (_id INTEGER PRIMARY KEY, audio_id INTEGER, genre_id INTEGER);"
            + "CREATE VIEW genre_members AS SELECT audio.*, audio._id AS audio_id, genre_id"
            + " FROM audio JOIN audio_genres_map m ON m.audio_id = audio._id;"
            + "CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT, _data TEXT,"
            + " date_added INTEGER DEFAULT 0, date_modified INTEGER DEFAULT 0);"
            + "CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY, audio_id INTEGER, playlist_id INTEGER,"
            + " play_order INTEGER);"
            + "CREATE VIEW playlist_members AS SELECT m._id AS _id, m.audio_id, m.playlist_id, m.play_order,"
            + " a._data, a._display_name, a.title, a.title_key, a.artist, a.artist_id, a.artist_key, a.album,"
            + " a.album_id, a.album_key, a.duration, a.track, a.year, a.mime_type, a.is_music"
            + " FROM audio_playlists_map m JOIN audio a ON a._id = m.audio_id";

    private SQLiteDatabase db;

    /** Registers the stand-in on the "media" authority and gives each track's file and URI its duration. */
    public static MediaStoreStandIn install() {
        MediaStoreStandIn provider = Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        try (Cursor c = provider.db.rawQuery("SELECT _data, duration, _id FROM audio", null)) {
            while (c.moveToNext()) {
                ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(c.getInt(1), 0);
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(c.getString(0)), info);
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + c.getLong(2)), info);
            }
        }
        return provider;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String statement : SCHEMA.split(";")) db.execSQL(statement);
        seed();
        return true;
    }

    private void seed() {
        Map<String, Long> artists = new HashMap<>(), albums = new HashMap<>(), genres = new HashMap<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                getClass().getResourceAsStream("/media_library.tsv"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] f = line.split("\t", -1);
                if (f[0].equals("playlist")) {
                    db.execSQL("INSERT INTO playlists (_id, name, _data) VALUES (?, ?, ?)",
                            new Object[] {f[1], f[2], "/sdcard/Playlists/" + f[2] + ".m3u"});
                    String[] ids = f[3].split(",");
                    for (int i = 0; i < ids.length; i++) {
                        db.execSQL("INSERT INTO audio_playlists_map (audio_id, playlist_id, play_order) VALUES (?, ?, ?)",
                                new Object[] {ids[i], f[1], i});
                    }
                    continue;
                }
                ContentValues v = new ContentValues();
                v.put("_id", Long.parseLong(f[1]));
                v.put("_data", f[2]);
                v.put("_display_name", f[2].substring(f[2].lastIndexOf('/') + 1));
                v.put("title", f[3]);
                v.put("title_key", MediaStore.Audio.keyFor(f[3]));
                v.put("artist", f[4]);
                v.put("artist_id", idFor(artists, f[4]));
                v.put("artist_key", MediaStore.Audio.keyFor(f[4]));
                v.put("album", f[5]);
                v.put("album_id", idFor(albums, f[5]));
                v.put("album_key", MediaStore.Audio.keyFor(f[5]));
                v.put("duration", Long.parseLong(f[6]));
                v.put("track", Integer.parseInt(f[7]));
                v.put("year", Integer.parseInt(f[8]));
                db.insert("audio", null, v);
                if (!f[9].isEmpty()) {
                    if (!genres.containsKey(f[9])) {
                        db.execSQL("INSERT INTO genres (_id, name) VALUES (?, ?)", new Object[] {idFor(genres, f[9]), f[9]});
                    }
                    db.execSQL("INSERT INTO audio_genres_map (audio_id, genre_id) VALUES (?, ?)",
                            new Object[] {f[1], genres.get(f[9])});
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read media_library.tsv", e);
        }
    }

    private static long idFor(Map<String, Long> ids, String name) {
        Long id = ids.get(name);
        if (id == null) ids.put(name, id = (long) ids.size() + 1);
        return id;
    }

    /** The table or view of a uri, and the where clause and arguments that its ids add. */
    private static class Target {
        final String table;
        final StringBuilder where = new StringBuilder();
        final List<String> args = new ArrayList<>();

        Target(String table) {
            this.table = table;
        }

        Target is(String column, String value) {
            where.append(where.length() > 0 ? " AND " : "").append(column).append("=?");
            args.add(value);
            return this;
        }

        String where(String selection) {
            if (selection == null || selection.isEmpty()) return where.length() > 0 ? where.toString() : null;
            return where.length() > 0 ? where + " AND (" + selection + ")" : selection;
        }

        String[] args(String[] selectionArgs) {
            List<String> all = new ArrayList<>(args);
            if (selectionArgs != null) all.addAll(Arrays.asList(selectionArgs));
            return all.toArray(new String[0]);
        }
    }

    /** Where a uri reads from; write is true for the tables that writes change. */
    private static Target target(Uri uri, boolean write) {
        List<String> s = uri.getPathSegments();
        switch (MATCHER.match(uri)) {
            case MEDIA: return new Target("audio");
            case MEDIA_ID: return new Target("audio").is("_id", s.get(3));
            case ALBUMS: return new Target("albums");
            case ARTISTS: return new Target("artists");
            case ARTIST_ID: return new Target("artists").is("_id", s.get(3));
            case GENRES: return new Target("genres");
            case GENRE_MEMBERS: return new Target(write ? "audio_genres_map" : "genre_members").is("genre_id", s.get(3));
            case PLAYLISTS: return new Target("playlists");
            case PLAYLIST_ID: return new Target("playlists").is("_id", s.get(3));
            case PLAYLIST_MEMBERS: return new Target(write ? "audio_playlists_map" : "playlist_members").is("playlist_id", s.get(3));
            case PLAYLIST_MEMBER_ID: return new Target(write ? "audio_playlists_map" : "playlist_members")
                    .is("playlist_id", s.get(3)).is("_id", s.get(5));
            default: throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Target t = target(uri, false);
        Cursor c = db.query(t.table, projection, t.where(selection), t.args(selectionArgs), null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * Every uri gives null here, where Android's media provider returns the MIME type of its audio
     * uris.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        Target t = target(uri, true);
        ContentValues v = new ContentValues(values);
        if (match == PLAYLIST_MEMBERS) v.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
        if (match == GENRE_MEMBERS) v.put("genre_id", Long.parseLong(uri.getPathSegments().get(3)));
        long id = db.insert(t.table, null, v);
        changed(uri);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) == PLAYLIST_MEMBER_ID && "true".equals(uri.getQueryParameter("move"))) {
            return move(uri.getPathSegments().get(3), Integer.parseInt(uri.getPathSegments().get(5)),
                    values.getAsInteger(MediaStore.Audio.Playlists.Members.PLAY_ORDER));
        }
        Target t = target(uri, true);
        values = new ContentValues(values);
        // An edited title, artist or album gets its key, and an artist or album its id, as a scan would give.
        for (String name : new String[] {"title", "artist", "album"}) {
            String value = values.getAsString(name);
            if (value == null || !t.table.equals("audio")) continue;
            values.put(name + "_key", MediaStore.Audio.keyFor(value));
            if (name.equals("title")) continue;
            try (Cursor c = db.rawQuery("SELECT coalesce((SELECT max(" + name + "_id) FROM audio WHERE " + name
                    + "=?), (SELECT max(" + name + "_id) + 1 FROM audio))", new String[] {value})) {
                if (c.moveToFirst()) values.put(name + "_id", c.getLong(0));
            }
        }
        int n = db.update(t.table, values, t.where(selection), t.args(selectionArgs));
        changed(uri);
        return n;
    }

    /** Playlists.Members.moveItem: the member at position from goes to position to. */
    private int move(String playlist, int from, int to) {
        List<Long> ids = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT _id FROM audio_playlists_map WHERE playlist_id=? ORDER BY play_order",
                new String[] {playlist})) {
            while (c.moveToNext()) ids.add(c.getLong(0));
        }
        if (from < 0 || from >= ids.size() || to < 0 || to >= ids.size()) return 0;
        ids.add(to, ids.remove(from));
        for (int i = 0; i < ids.size(); i++) {
            db.execSQL("UPDATE audio_playlists_map SET play_order=? WHERE _id=?", new Object[] {i, ids.get(i)});
        }
        changed(MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(playlist)));
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target t = target(uri, true);
        String where = t.where(selection);
        String[] args = t.args(selectionArgs);
        if (t.table.equals("audio") || t.table.equals("playlists")) {
            String map = t.table.equals("audio") ? "audio_id" : "playlist_id";
            String in = " IN (SELECT _id FROM " + t.table + (where != null ? " WHERE " + where : "") + ")";
            db.execSQL("DELETE FROM audio_playlists_map WHERE " + map + in, args);
            if (map.equals("audio_id")) db.execSQL("DELETE FROM audio_genres_map WHERE audio_id" + in, args);
        }
        int n = db.delete(t.table, where, args);
        changed(uri);
        return n;
    }

    private void changed(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
