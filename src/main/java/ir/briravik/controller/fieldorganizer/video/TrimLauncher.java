package ir.briravik.controller.fieldorganizer.video;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Carries the activity that starts the trim app chooser intents.
 */
public final class TrimLauncher {
    final Activity activity;

    public TrimLauncher(Activity activity) {
        this.activity = activity;
    }

    /**
     * The file path of a content:// video, from the media store's data column; null when the
     * provider has none.
     */
    static String getPathFromContentUri(Activity activity, Uri uri) {
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)) : null;
        } finally {
            cursor.close();
        }
    }
}
