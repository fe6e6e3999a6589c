/*
 * Plain holder for one choice: its icon, label and launch intent.
 */
package ir.briravik.controller.fieldorganizer.video;

import android.content.Intent;
import android.graphics.drawable.Drawable;

final class TrimAppOption {
    public Drawable icon;
    public CharSequence label;
    public Intent intent;
}
