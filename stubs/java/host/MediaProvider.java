/*
 * Every uri reaches one in-memory images table here, whatever volume or media type it names, while
 * the platform provider keeps images, video and audio apart.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stand-in for the device's media provider (authority "media"), which Robolectric lacks: an images table whose rows
 * point at files, as MediaStore.Images.Media does. A new row without a path gets a file under the app's files dir,
 * which the writer (a camera) fills through openFile. Registered by the host: Robolectric.setupContentProvider.
 */
public class MediaProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT, "
                + "mime_type TEXT, date_added INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.getLastPathSegment().matches("\\d+")) {
            selection = "_id=?";
            selectionArgs = new String[]{uri.getLastPathSegment()};
        }
        return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        if (!row.containsKey(MediaStore.Images.Media.DATA)) {
            File dir = new File(getContext().getFilesDir(), "media");
            dir.mkdirs();
            String title = row.containsKey(MediaStore.Images.Media.TITLE)
                    ? row.getAsString(MediaStore.Images.Media.TITLE) : System.nanoTime() + ".jpg";
            row.put(MediaStore.Images.Media.DATA, new File(dir, title).getAbsolutePath());
        }
        if (!row.containsKey(MediaStore.Images.Media.DATE_ADDED))
            row.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        return ContentUris.withAppendedId(uri, db.insert("images", null, row));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor c = query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (!c.moveToFirst())
                throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // This ignores the uri's row id, whereas the platform provider updates only that row.
        return db.update("images", values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (uri.getLastPathSegment().matches("\\d+"))
            return db.delete("images", "_id=?", new String[]{uri.getLastPathSegment()});
        return db.delete("images", selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // This always returns image/jpeg, whereas the platform gives the collection uri a
        // directory type.
        return "image/jpeg";
    }
}
