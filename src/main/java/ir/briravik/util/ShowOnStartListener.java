/*
 * Animation listener that makes its view VISIBLE as the animation starts, so a view hidden before
 * appears for the animation. End and repeat leave visibility alone.
 */
package ir.briravik.util;

import android.view.View;
import android.view.animation.Animation;

public final class ShowOnStartListener implements Animation.AnimationListener {

    final View view;

    public ShowOnStartListener(final View view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(final Animation animation) {
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {

    }

}
