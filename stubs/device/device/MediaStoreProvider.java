// Stand-in for the device's media store, which Robolectric lacks: a content provider of authority
// "media" whose video table follows the video files under external storage, queried through SQLite.
// Its item URIs open as images: a frame of that video, made by Debian's ffmpeg.
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

    private static final List<String> VIDEO_TYPES = Arrays.asList("mp4", "3gp", "mov", "mkv", "webm", "avi", "flv", "wmv", "m4v");

    private SQLiteDatabase db;

    /** Registers the media store with Robolectric; call it before the app runs. */
    public static void register() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** What the gallery or the camera hands back for a video file: its media store URI. */
    public static Uri uriOf(File video) {
        Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID}, "_data = ?", new String[]{video.getAbsolutePath()}, null);
        row.moveToFirst();
        Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row.getLong(0));
        row.close();
        return uri;
    }

    @Override
    public boolean onCreate() {
        // The rows live in a fresh in-memory database and are rebuilt from the files on every
        // query, whereas the platform's media store keeps a lasting index.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _display_name TEXT)");
        return true;
    }

    /** Drops the rows of files that are gone and adds new video files, oldest first. */
    private void scan() {
        List<File> videos = new ArrayList<File>();
        collect(Environment.getExternalStorageDirectory(), videos);
        videos.sort(Comparator.comparingLong(File::lastModified));
        Cursor rows = db.query("video", new String[]{"_data"}, null, null, null, null, null);
        while (rows.moveToNext()) {
            File file = new File(rows.getString(0));
            if (!videos.remove(file)) {
                db.delete("video", "_data = ?", new String[]{file.getPath()});
            }
        }
        rows.close();
        for (File video : videos) {
            ContentValues values = new ContentValues();
            values.put("_data", video.getAbsolutePath());
            values.put("_display_name", video.getName());
            db.insert("video", null, values);
        }
    }

    private static void collect(File folder, List<File> videos) {
        File[] files = folder.listFiles();
        for (File file : files == null ? new File[0] : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                collect(file, videos);
            } else if (VIDEO_TYPES.contains(name.substring(name.lastIndexOf('.') + 1).toLowerCase())) {
                videos.add(file.getAbsoluteFile());
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        scan();
        if (uri.getPathSegments().size() > 3) {
            selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
        }
        return db.query("video", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        Cursor row = query(uri, new String[]{"_data"}, null, null, null);
        if (!row.moveToFirst()) {
            throw new FileNotFoundException(uri.toString());
        }
        // The MIME filter and the options are ignored, and the frame comes at full size; the
        // platform scales a thumbnail to the size asked for in the options.
        File frame = MediaFramework.frameOf(row.getString(0));
        row.close();
        return new AssetFileDescriptor(ParcelFileDescriptor.open(frame, ParcelFileDescriptor.MODE_READ_ONLY), 0, frame.length());
    }

    @Override
    public String getType(Uri uri) {
        return "video/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Every insert is refused here, while the platform's media store accepts new rows from
        // apps.
        throw new UnsupportedOperationException("the media store lists files; it takes no rows");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the media store lists files; it takes no rows");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the media store lists files; it takes no rows");
    }
}
