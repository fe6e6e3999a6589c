/*
 * Animation listener that shows its view when the animation starts and makes it INVISIBLE when it
 * ends. The view is visible only while the animation runs and keeps its layout space afterwards.
 */
package ir.briravik.util;

import android.view.View;
import android.view.animation.Animation;

public final class SlideDownListener implements Animation.AnimationListener {

    final View view;

    public SlideDownListener(final View view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(final Animation animation) {
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        view.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onAnimationRepeat(final Animation animation) {

    }

}
