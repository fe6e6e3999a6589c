package ir.briravik.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public final class FileUris {

    /**
     * Generates Uri for given file based on SDK level. Uses a FileProvider
     * content Uri on SDK 24+ instead of a file:// Uri.
     */
    public static Uri getUriForFile(final Context context, final File file) {
        Uri fileUri;
        if (DeviceInfo.isSdkAtLeast(Build.VERSION_CODES.N)) {
            // The authority must match a provider declared in the manifest, and the file must lie
            // under a path it exposes, or getUriForFile throws IllegalArgumentException.
            fileUri = FileProvider.getUriForFile(context, "af.briravik.provider", file);
        } else {
            fileUri = Uri.fromFile(file);
        }
        return fileUri;
    }
}
