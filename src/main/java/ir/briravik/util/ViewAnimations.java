/*
 * Static helpers that animate views. slideUp plays a resource animation and keeps the view visible
 * while it runs. collapse shrinks a view's height to zero and then removes it from layout.
 */
package ir.briravik.util;

import af.briravik.R;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

public final class ViewAnimations {

    public static void slideUp(final View view, final Context context) {
        final Animation slideUpAnimation = AnimationUtils.loadAnimation(context,
                R.anim.slide_up_from_down);
        // Visibility is set on start and on each repeat, so a view that was hidden shows as soon
        // as the animation begins.
        slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(final Animation animation) {

            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
                view.setVisibility(View.VISIBLE);
            }
        });
        view.startAnimation(slideUpAnimation);
    }

    public static void collapse(final View v, final int collapsingDuration) {
        // Starts from the height of the last measure pass, so a view not yet measured gives 0.
        final int initialHeight = v.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(final float interpolatedTime, final Transformation t) {
                // On the last frame the view becomes GONE instead of getting height 0, so it takes
                // no space; its height param keeps the last in-between value.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    // For example, 200 px at fraction 0.25 gives 200 - 50 = 150.
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // The duration is in milliseconds, as Animation.setDuration expects.
        animation.setDuration(collapsingDuration);
        v.startAnimation(animation);
    }
}
