/*
 * Animation listener that hides its view once the animation ends. It uses INVISIBLE, so the view
 * keeps its layout space; start and repeat do nothing.
 */
package ir.briravik.util;

import android.view.View;
import android.view.animation.Animation;

public final class HideOnEndListener implements Animation.AnimationListener {

    final View view;

    public HideOnEndListener(final View view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(final Animation animation) {
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        view.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {
    }

}
