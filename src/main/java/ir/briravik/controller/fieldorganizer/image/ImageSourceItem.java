/*
 * Chooser row data: title and icon to show, and the intent started when chosen.
 */
package ir.briravik.controller.fieldorganizer.image;

import android.content.Intent;
import android.graphics.drawable.Drawable;

final class ImageSourceItem {
    public CharSequence title;
    public Drawable icon;
    public Intent intent;
}
