/*
 * Gives ViewPager pages a parallax and shrink effect: while a page is less than one page-width
 * from center, its child with id imageView1 shifts against the scroll by 35% of its own width, and
 * the page scales down by sideMargin unless it sits exactly centered. Pages without that child are
 * left untouched.
 */
package ir.briravik.widget.transform;

import af.briravik.R;

import android.support.v4.view.ViewPager;
import android.view.View;

public final class ZoomPageTransformer implements ViewPager.PageTransformer {
    private int imageViewId;
    private int sideMargin = 0;
    private float translationFactor = 0.35f;

    public ZoomPageTransformer() {
        this.imageViewId = R.id.imageView1;
    }

    @Override
    public final void transformPage(View view, float position) {
        View imageView = view.findViewById(imageViewId);

        if (imageView != null && position > -1 && position < 1) {
            // Example: at position 0.5 a 400-pixel-wide image moves by -70 pixels (400 × 0.5 ×
            // 0.35).
            imageView.setTranslationX(-(imageView.getWidth() * position * translationFactor));

            // With sideMargin 0 the scale is 1, so pages do not shrink; a margin of 100 on a
            // 1000-pixel page would give 0.9.
            float scale = (view.getWidth() - this.sideMargin) / (float) view.getWidth();
            if (position == 0) {
                view.setScaleX(1);
                view.setScaleY(1);
            } else {
                view.setScaleX(scale);
                view.setScaleY(scale);
            }
        }
    }
}
