// Stand-in for androidx.core FileProvider, serving the one root its paths XML names: <cache-path name="camera" path="camera/"/>.
package compat;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SharedFileProvider extends ContentProvider {
    public static final String ROOT = "camera";

    public static Uri getUriForFile(Context context, String authority, File file) {
        try {
            // Only files sitting directly in cache/camera pass this check, while FileProvider also
            // accepts files in subfolders of a configured root.
            if (!new File(context.getCacheDir(), ROOT).getCanonicalFile().equals(file.getCanonicalFile().getParentFile()))
                throw new IllegalArgumentException("Failed to find configured root that contains " + file);
        } catch (IOException ex) {
            throw new IllegalArgumentException(ex);
        }
        return new Uri.Builder().scheme("content").authority(authority).appendPath(ROOT).appendPath(file.getName()).build();
    }

    public File fileFor(Uri uri) throws FileNotFoundException {
        String name = uri.getLastPathSegment();
        if (uri.getPathSegments().size() != 2 || !ROOT.equals(uri.getPathSegments().get(0)) || name.contains("/") || name.startsWith("."))
            throw new FileNotFoundException(uri.toString());
        return new File(new File(getContext().getCacheDir(), ROOT), name);
    }

    @Override public boolean onCreate() { return true; }

    @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.parseMode(mode));
    }

    /**
     * The projection is ignored, so both columns always come back, whereas FileProvider returns
     * only the columns that were asked for.
     */
    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        File file;
        try { file = fileFor(uri); } catch (FileNotFoundException ex) { return null; }
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override public String getType(Uri uri) {
        String name = uri.getLastPathSegment() == null ? "" : uri.getLastPathSegment();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1));
        return type != null ? type : "application/octet-stream";
    }

    @Override public Uri insert(Uri uri, ContentValues values) { throw new UnsupportedOperationException("No external inserts"); }

    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { throw new UnsupportedOperationException("No external updates"); }

    @Override public int delete(Uri uri, String selection, String[] args) {
        try { return fileFor(uri).delete() ? 1 : 0; } catch (FileNotFoundException ex) { return 0; }
    }
}
