/*
 * Stand-in for the phone's media library, the system provider behind content://media
 * (MediaStore), which Robolectric does not have. Like the phone's library it lists the video and
 * image files of the external storage (folders holding a .nomedia file and hidden folders are left
 * out) in an SQLite database, with thumbnails, and answers the app's queries from it: selections,
 * sort orders and the column expressions the app asks for are SQLite's to serve. The library learns
 * of files by scanning, as the phone's media scanner feeds it: the whole storage when the provider
 * starts (the scan at mount), and then a file or folder at a time through call("scan", path), which
 * is how a run plays the media scanner. Duration, size in pixels and thumbnails come from Debian's
 * ffprobe and ffmpeg. The start and the tests register it for the authority "media".
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Unlike the phone's provider, which also serves audio, downloads and the files table, this stub
 * keeps only video, images and their thumbnails. Any other media URI matches nothing here, so
 * query gives null and delete gives 0.
 */
public class MediaProvider extends ContentProvider {

    private static final int VIDEO = 1;
    private static final int VIDEO_ID = 2;
    private static final int IMAGES = 3;
    private static final int IMAGES_ID = 4;
    private static final int VIDEO_THUMBS = 5;
    private static final int IMAGE_THUMBS = 6;

    private static final String[] TABLES = {null, "video", "video", "images", "images", "videothumbnails", "thumbnails"};

    private static final String MEDIA_COLUMNS = "_id INTEGER PRIMARY KEY, _data TEXT UNIQUE, _display_name TEXT, "
            + "title TEXT, mime_type TEXT, _size INTEGER, date_added INTEGER, date_modified INTEGER, datetaken INTEGER, "
            + "bucket_id TEXT, bucket_display_name TEXT, width INTEGER, height INTEGER";

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteDatabase db;
    /** The external storage; Robolectric keeps its public folders (DCIM, Movies...) apart from it. */
    private final List<File> roots = new ArrayList<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        matcher.addURI("media", "*/video/media", VIDEO);
        matcher.addURI("media", "*/video/media/#", VIDEO_ID);
        matcher.addURI("media", "*/images/media", IMAGES);
        matcher.addURI("media", "*/images/media/#", IMAGES_ID);
        matcher.addURI("media", "*/video/thumbnails", VIDEO_THUMBS);
        matcher.addURI("media", "*/images/thumbnails", IMAGE_THUMBS);
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE video (" + MEDIA_COLUMNS + ", duration INTEGER, resolution TEXT)");
        db.execSQL("CREATE TABLE images (" + MEDIA_COLUMNS + ", orientation INTEGER)");
        db.execSQL("CREATE TABLE videothumbnails (_id INTEGER PRIMARY KEY, _data TEXT, video_id INTEGER, "
                + "kind INTEGER, width INTEGER, height INTEGER)");
        db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY, _data TEXT, image_id INTEGER, "
                + "kind INTEGER, width INTEGER, height INTEGER)");
        roots.add(Environment.getExternalStorageDirectory());
        File shared = Environment.getExternalStoragePublicDirectory(null);
        if (shared != null && !roots.contains(shared)) {
            roots.add(shared);
        }
        scanAll();
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        int match = matcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            return null;
        }
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(TABLES[match]);
        if (match == VIDEO_ID || match == IMAGES_ID) {
            builder.appendWhere("_id=" + Long.parseLong(uri.getLastPathSegment()));
        }
        Cursor cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        switch (matcher.match(uri)) {
            case VIDEO:
                return "vnd.android.cursor.dir/video";
            case VIDEO_ID:
                return "vnd.android.cursor.item/video";
            case IMAGES:
                return "vnd.android.cursor.dir/image";
            case IMAGES_ID:
                return "vnd.android.cursor.item/image";
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Insert ignores the values and gives null, so rows can't be added through the resolver;
        // the phone's provider adds the row and returns its URI. Rows here come only from scans.
        return null;
    }

    /** Takes rows out of the library (not the files themselves), with their thumbnails. */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = matcher.match(uri);
        if (match != VIDEO && match != IMAGES) {
            return 0;
        }
        List<Long> ids = new ArrayList<>();
        try (Cursor c = db.query(TABLES[match], new String[] {"_id"}, selection, selectionArgs, null, null, null)) {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
        }
        for (long id : ids) {
            removeRow(TABLES[match], id);
        }
        if (!ids.isEmpty()) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return ids.size();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Update ignores the values and changes nothing, always giving 0; the phone's provider
        // writes the given columns to the matching rows.
        return 0;
    }

    /**
     * "scan" with a path (a file or a folder; null for the whole storage) brings the library up to
     * date with it, as the media scanner does; the result holds the file's "uri", if it is listed.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan".equals(method)) {
            return null;
        }
        Uri uri = arg == null ? scanAll() : scan(new File(arg));
        Bundle result = new Bundle();
        result.putString("uri", uri == null ? null : uri.toString());
        return result;
    }

    private Uri scanAll() {
        for (File root : roots) {
            scan(root);
        }
        return null;
    }

    private synchronized Uri scan(File target) {
        List<File> found = new ArrayList<>();
        if (target.isDirectory()) {
            walk(target, found);
        } else if (target.isFile() && mimeType(target) != null && !hidden(target.getParentFile())) {
            found.add(target);
        }
        boolean[] changed = new boolean[2];
        Uri uri = null;
        // rows of files that went away
        for (String table : new String[] {"video", "images"}) {
            List<Long> gone = new ArrayList<>();
            try (Cursor c = db.query(table, new String[] {"_id", "_data"}, null, null, null, null, null)) {
                while (c.moveToNext()) {
                    File file = new File(c.getString(1));
                    if (isUnder(file, target) && !found.contains(file)) {
                        gone.add(c.getLong(0));
                    }
                }
            }
            for (long id : gone) {
                removeRow(table, id);
                changed[table.equals("video") ? 0 : 1] = true;
            }
        }
        for (File file : found) {
            boolean video = mimeType(file).startsWith("video/");
            String table = video ? "video" : "images";
            long id = -1;
            long modified = file.lastModified() / 1000;
            try (Cursor c = db.query(table, new String[] {"_id", "date_modified"}, "_data=?",
                    new String[] {file.getPath()}, null, null, null)) {
                if (c.moveToFirst()) {
                    id = c.getLong(0);
                    if (c.getLong(1) == modified) {
                        uri = contentUri(table, id);
                        continue;
                    }
                    removeRow(table, id);
                } else {
                    id = nextId++;
                }
            }
            addRow(table, id, file);
            changed[video ? 0 : 1] = true;
            uri = contentUri(table, id);
        }
        if (changed[0]) {
            getContext().getContentResolver().notifyChange(contentUri("video", -1), null);
        }
        if (changed[1]) {
            getContext().getContentResolver().notifyChange(contentUri("images", -1), null);
        }
        return found.size() == 1 && found.get(0).equals(target) ? uri : null;
    }

    private void walk(File dir, List<File> found) {
        if (hidden(dir)) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                walk(file, found);
            } else if (mimeType(file) != null) {
                found.add(file);
            }
        }
    }

    /** Folders the scanner leaves out: hidden ones, and those marked with a .nomedia file. */
    private boolean hidden(File dir) {
        for (File f = dir; f != null && !roots.contains(f); f = f.getParentFile()) {
            if (f.getName().startsWith(".") || new File(f, ".nomedia").exists()) {
                return true;
            }
        }
        return false;
    }

    private static boolean isUnder(File file, File dir) {
        return file.getPath().equals(dir.getPath()) || file.getPath().startsWith(dir.getPath() + File.separator);
    }

    private void addRow(String table, long id, File file) {
        String name = file.getName();
        File parent = file.getParentFile();
        // what the library keeps of a file; it is taken as added when it was written
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("_data", file.getPath());
        values.put("_display_name", name);
        values.put("title", name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name);
        values.put("mime_type", mimeType(file));
        values.put("_size", file.length());
        values.put("date_added", file.lastModified() / 1000);
        values.put("date_modified", file.lastModified() / 1000);
        // Datetaken is always the file's modification time in milliseconds here, while the phone's
        // scanner takes it from the file's own metadata, such as a photo's EXIF date, when there
        // is one.
        values.put("datetaken", file.lastModified());
        values.put("bucket_id", String.valueOf(parent.getPath().toLowerCase(Locale.ROOT).hashCode()));
        values.put("bucket_display_name", parent.getName());
        String[] probe = probe(file);
        int width = probe[0] == null ? 0 : Integer.parseInt(probe[0]);
        int height = probe[1] == null ? 0 : Integer.parseInt(probe[1]);
        values.put("width", width);
        values.put("height", height);
        if (table.equals("video")) {
            values.put("duration", probe[2] == null ? 0 : Math.round(Double.parseDouble(probe[2]) * 1000));
            values.put("resolution", width > 0 ? width + "x" + height : null);
        } else {
            // Orientation is always 0 in this stub, while the phone's scanner reads an image's
            // rotation from its EXIF data.
            values.put("orientation", 0);
        }
        db.insert(table, null, values);
        // the mini thumbnail (at most 512x384), as the library makes one for each file it lists
        File thumbs = new File(roots.get(0), "DCIM/.thumbnails");
        thumbs.mkdirs();
        File thumb = new File(thumbs, table + id + ".jpg");
        if (run("ffmpeg", "-v", "error", "-y", "-i", file.getPath(), "-frames:v", "1", "-vf",
                "scale=w=512:h=384:force_original_aspect_ratio=decrease", thumb.getPath()) != null && thumb.isFile()) {
            String[] size = probe(thumb);
            ContentValues t = new ContentValues();
            t.put("_data", thumb.getPath());
            t.put(table.equals("video") ? "video_id" : "image_id", id);
            t.put("kind", 1);
            t.put("width", size[0] == null ? 0 : Integer.parseInt(size[0]));
            t.put("height", size[1] == null ? 0 : Integer.parseInt(size[1]));
            db.insert(table.equals("video") ? "videothumbnails" : "thumbnails", null, t);
        }
    }

    private void removeRow(String table, long id) {
        String thumbs = table.equals("video") ? "videothumbnails" : "thumbnails";
        String key = table.equals("video") ? "video_id" : "image_id";
        String[] args = {String.valueOf(id)};
        try (Cursor c = db.query(thumbs, new String[] {"_data"}, key + "=?", args, null, null, null)) {
            while (c.moveToNext()) {
                new File(c.getString(0)).delete();
            }
        }
        db.delete(thumbs, key + "=?", args);
        db.delete(table, "_id=?", args);
    }

    private static Uri contentUri(String table, long id) {
        Uri uri = Uri.parse("content://media/external/" + table + "/media");
        return id < 0 ? uri : Uri.withAppendedPath(uri, String.valueOf(id));
    }

    private static String mimeType(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        String ext = name.substring(name.lastIndexOf('.') + 1);
        switch (ext) {
            case "mp4":
            case "m4v":
                return "video/mp4";
            case "3gp":
            case "3gpp":
                return "video/3gpp";
            case "webm":
                return "video/webm";
            case "mkv":
                return "video/x-matroska";
            case "avi":
                return "video/avi";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "gif":
                return "image/gif";
            case "bmp":
                return "image/x-ms-bmp";
            case "webp":
                return "image/webp";
            default:
                return null;
        }
    }

    /** Width, height and duration (seconds) of a media file, each null where ffprobe gives none. */
    private static String[] probe(File file) {
        String[] result = new String[3];
        String out = run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height:format=duration", "-of", "default=noprint_wrappers=1", file.getPath());
        if (out != null) {
            for (String line : out.split("\n")) {
                String[] kv = line.trim().split("=", 2);
                if (kv.length == 2 && !kv[1].equals("N/A")) {
                    int i = kv[0].equals("width") ? 0 : kv[0].equals("height") ? 1 : kv[0].equals("duration") ? 2 : -1;
                    if (i >= 0) {
                        result[i] = kv[1];
                    }
                }
            }
        }
        return result;
    }

    /** Runs a program and gives its output, or null when it fails. */
    private static String run(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                in.transferTo(out);
            }
            return process.waitFor() == 0 ? out.toString("UTF-8") : null;
        } catch (IOException e) {
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }
}
