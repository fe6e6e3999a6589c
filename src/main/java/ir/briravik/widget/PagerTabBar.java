package ir.briravik.widget;

import af.briravik.R;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import ir.briravik.util.DeviceInfo;

/**
 * Scrolling tabs for a ViewPager, with a line under the current tab that follows the page scroll
 * (PagerTabBarListener). The tab of the current page is shown selected.
 */
public class PagerTabBar extends HorizontalScrollView {

    final LinearLayout tabsContainer;
    ViewPager viewPager;
    ViewPager.OnPageChangeListener listener;
    int tabCount;
    int currentPosition;
    float positionOffset;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight = DeviceInfo.dpToPx(3);
    private int lastScrollX;

    public PagerTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(ContextCompat.getColor(context, R.color.red_high));
    }

    /**
     * Marks the tab of the pager's current page selected and the others not.
     */
    void updateTabStyles() {
        int current = viewPager.getCurrentItem();
        for (int i = 0; i < tabCount; i++) {
            tabsContainer.getChildAt(i).setSelected(i == current);
        }
    }

    /**
     * Scrolls so the tab at position, moved by offset pixels, is at the left edge.
     */
    static void access$2800(PagerTabBar bar, int position, int offset) {
        if (bar.tabCount == 0) {
            return;
        }
        int newScrollX = bar.tabsContainer.getChildAt(position).getLeft() + offset;
        if (newScrollX != bar.lastScrollX) {
            bar.lastScrollX = newScrollX;
            bar.scrollTo(newScrollX, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || tabCount == 0) {
            return;
        }
        View current = tabsContainer.getChildAt(currentPosition);
        float left = current.getLeft();
        float right = current.getRight();
        if (positionOffset > 0f && currentPosition < tabCount - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left = positionOffset * next.getLeft() + (1f - positionOffset) * left;
            right = positionOffset * next.getRight() + (1f - positionOffset) * right;
        }
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}
