package ir.briravik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import ir.briravik.util.DeviceInfo;

/**
 * The swipeable photo and video pages at the top of a post, with a row of dots at the bottom
 * marking the current page. The dots fade out as the post is scrolled (setIndicatorAlpha).
 */
public class PostImageGallery extends ViewPager {

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int dotRadius = DeviceInfo.dpToPx(3);
    private int indicatorAlpha = 255;

    public PostImageGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /**
     * fade runs from 0 (post at its top, dots fully shown) to 25 (scrolled to its end, dots
     * hidden).
     */
    public void setIndicatorAlpha(float fade) {
        indicatorAlpha = Math.max(0, Math.min(255, (int) (255 - fade * 255 / 25)));
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = getAdapter() == null ? 0 : getAdapter().getCount();
        if (count < 2) {
            return;
        }
        // Dots are drawn in the visible page's coordinates, which start at the pager's scroll.
        float spacing = dotRadius * 4;
        float startX = getScrollX() + (getWidth() - spacing * (count - 1)) / 2f;
        float y = getHeight() - dotRadius * 4;
        for (int i = 0; i < count; i++) {
            dotPaint.setColor(i == getCurrentItem() ? Color.WHITE : Color.GRAY);
            dotPaint.setAlpha(indicatorAlpha);
            canvas.drawCircle(startX + i * spacing, y, dotRadius, dotPaint);
        }
    }
}
