/*
 * Animates a view's height from startHeight to startHeight + heightChange in proportion to the
 * interpolated time, rewriting its layout params each frame.
 */
package ir.briravik.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class SlideHeightAnimation extends Animation {

    final int heightChange;
    final int startHeight;
    final View view;

    public SlideHeightAnimation(final int heightChange, final int startHeight, final View view) {
        super();
        this.heightChange = heightChange;
        this.startHeight = startHeight;
        this.view = view;
    }

    @Override
    protected void applyTransformation(final float interpolatedTime, final Transformation transformation) {
        // For example, start 100 and change -60 at fraction 0.5 give 100 + (int)(-30) = 70; a
        // negative change shrinks the view.
        final int getHeight = startHeight + (int) (heightChange * interpolatedTime);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = getHeight;
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
