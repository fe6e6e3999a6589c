package ir.briravik.business.controller.fieldorganizer.image;

import android.app.Activity;

/**
 * This class is a container for the underlying activity, to provide setting
 * activity to photo source adapter classes.
 */
public final class ImagePickerHost {
    /**
     * Activity used to start the source intents for result.
     */
    Activity activity;

    /**
     * @param activity Activity object.
     */
    public ImagePickerHost(Activity activity) {
        this.activity = activity;
    }
}
