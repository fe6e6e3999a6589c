/*
 * Holds the Activity that ImageSourceClickListener uses to start intents.
 */
package ir.briravik.controller.fieldorganizer.image;

import android.app.Activity;

public final class ImagePickerHost {
    Activity activity;

    public ImagePickerHost(Activity activity) {
        this.activity = activity;
    }
}
