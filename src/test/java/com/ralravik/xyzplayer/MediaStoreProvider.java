/*
 * Answers content queries with rows the test registers, so code that reads the media store sees a
 * known set of videos. install fills the static rows list, grants the read-storage permission and
 * registers the provider under the "media" authority. query later reads that same list on every
 * call, so rows persist until the next install replaces them. idleUntil pumps the main looper for
 * tests that wait on loader results.
 */
package com.ralravik.xyzplayer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test stand-in for Android's media store (authority "media"): serves the rows that a test adds,
 * filtered by "album=?" when asked, in the projection asked for.
 */
public class MediaStoreProvider extends ContentProvider {

    /**
     * Shared by install and query; each row follows the column order of the list built in query.
     */
    static final List<Object[]> rows = new ArrayList<Object[]>();

    /** Rows are _id, album, size, path, duration, name. The app may read them. */
    static void install(Object[]... videos) {
        // Granting here lets a test that installs rows also pass the app's storage-permission
        // check without a dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // Clearing first means each install replaces, not adds to, the rows of an earlier test.
        rows.clear();
        for (Object[] video : videos) {
            rows.add(video);
        }
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /**
     * The argument order must match the columns list in query, since query finds a column's value
     * by its index in that list.
     */
    static Object[] video(long id, String album, long size, String path, long duration, String name) {
        return new Object[]{id, album, size, path, duration, name};
    }

    /** Runs the main looper until the condition holds (loaders deliver from a background thread). */
    static void idleUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Ten-second deadline. The loop checks the condition at least once before the deadline is
        // tested, and throws AssertionError if it never holds.
        long end = System.currentTimeMillis() + 10000;
        do {
            // Runs the tasks already posted to the main looper, which is where loader results are
            // delivered.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // Gives the background thread time to post its result before the next idle.
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Fixed position of each media-store column in a row. Every projection entry must be one
        // of these six, since indexOf gives -1 otherwise.
        List<String> columns = java.util.Arrays.asList(MediaStore.Video.Media._ID, MediaStore.Video.Media.ALBUM,
                MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.DISPLAY_NAME);
        // The cursor's columns are exactly those asked for, in the order asked.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Object[] row : rows) {
            // Any non-null selection is treated as the album filter. args[0] is compared with the
            // album column, so a query for album "Camera" returns only rows whose second value
            // equals "Camera".
            if (selection != null && !args[0].equals(row[1])) {
                continue;
            }
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // Example: projection {DATA, DISPLAY_NAME} takes row indexes 3 and 5, the path and
                // the name.
                values[i] = row[columns.indexOf(projection[i])];
            }
            cursor.addRow(values);
        }
        // Registers the cursor for change notifications on the queried uri.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public boolean onCreate() {
        // Returning true reports the provider as loaded.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
