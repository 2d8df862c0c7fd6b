// Stands in for the phone's gallery and media store: the picture a user picks comes back as a content Uri whose
// row gives the file path (_data) and type, as the system media provider answers.
package host.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.robolectric.Robolectric;

public class Gallery extends ContentProvider {

    private File picture;

    /** The Uri the gallery hands back when the user picks this picture. */
    public static Uri pick(File picture) {
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY).picture = picture;
        return Uri.parse("content://media/external/images/media/1");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE});
        cursor.addRow(new Object[]{picture.getPath(), "image/jpeg"});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
