package ir.briravik.business.controller.fieldorganizer.image;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * Class to hold objects used to identify a photo source when selecting from the
 * image source dialog (e.g. gallery, camera).
 */
final class PhotoSourceItem {
    /**
     * One entry in the source chooser: an icon and title to show, and the intent to launch.
     */
    public Drawable icon;
    public CharSequence title;

    public Intent intent;
}
