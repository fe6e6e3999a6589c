/*
 * Builds one tab per pager page and draws a sliding line under the current one. setViewPager must
 * run first, because notifyDataSetChanged reads viewPager and its adapter. The pager's page events
 * go to FixedTabBarListener, which is given this bar. The package-visible fields tabCount,
 * selectedPosition and positionOffset are the state that onDraw reads to place the line, and
 * PagerTabBar writes selectedPosition. scrollToTab is static and takes the bar, so other classes
 * in the package can call it.
 */
package ir.briravik.widget;

import af.briravik.R;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.briravik.util.DeviceInfo;

/**
 * Tabs of equal width for a ViewPager, with a line under the current tab that follows the page
 * scroll. A pager adapter that is an IndexMapper gives each tab an icon (mapIndex of its position);
 * any other adapter gives text tabs from its page titles. A tapped tab selects its page and is
 * reported to the tab click listener as a move from that tab to the previous one.
 */
public class FixedTabBar extends HorizontalScrollView {

    /**
     * Holds one child per page, in page order, so onDraw and scrollToTab find a tab by its
     * position.
     */
    final LinearLayout tabsContainer;
    ViewPager viewPager;
    ViewPager.OnPageChangeListener pageChangeListener;
    private ItemMoveListener tabClickListener;
    int tabCount;
    int selectedPosition;
    /**
     * Used as the weight of the next tab when the line is placed between two tabs; 0 puts the line
     * wholly under selectedPosition.
     */
    float positionOffset;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight = DeviceInfo.dpToPx(3);
    /**
     * The last scroll x that was set; scrollToTab skips scrollTo when the target has not changed.
     */
    private int lastScrollX;

    public FixedTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the container to the bar's width, so the equal-weight tabs share the whole
        // bar.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // Without this, the view would skip onDraw and the line would never appear.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(ContextCompat.getColor(context, R.color.red_high));
    }

    public void setViewPager(ViewPager pager) {
        this.viewPager = pager;
        pager.addOnPageChangeListener(new FixedTabBarListener(this, (byte) 0));
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setOnTabClickListener(ItemMoveListener listener) {
        this.tabClickListener = listener;
    }

    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // getAdapter must not be null here, so the pager needs its adapter before setViewPager.
        tabCount = adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            View tab;
            if (adapter instanceof IndexMapper) {
                ImageButton iconTab = new ImageButton(getContext());
                iconTab.setImageResource(((IndexMapper) adapter).mapIndex(i));
                iconTab.setBackgroundColor(Color.TRANSPARENT);
                // Icon tabs have no text, so the page title becomes their spoken label.
                iconTab.setContentDescription(adapter.getPageTitle(i));
                tab = iconTab;
            } else {
                TextView textTab = new TextView(getContext());
                textTab.setText(adapter.getPageTitle(i));
                textTab.setGravity(android.view.Gravity.CENTER);
                tab = textTab;
            }
            final int position = i;
            tab.setFocusable(true);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read before setCurrentItem, so it is the page shown before the tap: tapping
                    // tab 2 while on page 0 reports onItemMoved(2, 0).
                    int previous = viewPager.getCurrentItem();
                    viewPager.setCurrentItem(position);
                    if (tabClickListener != null) {
                        tabClickListener.onItemMoved(position, previous);
                    }
                }
            });
            // Width 0 with weight 1 gives each tab an equal share, so four tabs in a 400-pixel bar
            // are 100 pixels each.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        selectedPosition = viewPager.getCurrentItem();
        // With no pages there is no child at any position.
        if (tabCount > 0) {
            tabsContainer.getChildAt(selectedPosition).setSelected(true);
        }
    }

    /**
     * Scrolls so the tab at position, moved by offset pixels, is at the left edge.
     */
    static void scrollToTab(FixedTabBar bar, int position, int offset) {
        if (bar.tabCount == 0) {
            return;
        }
        // A tab's left is its x inside the container, and that is the scroll needed to bring it to
        // the edge: a tab at 200 with an offset of -50 scrolls to 150.
        int newScrollX = bar.tabsContainer.getChildAt(position).getLeft() + offset;
        if (newScrollX != bar.lastScrollX) {
            bar.lastScrollX = newScrollX;
            bar.scrollTo(newScrollX, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips drawing in the layout editor and when there is no tab to draw under.
        if (isInEditMode() || tabCount == 0) {
            return;
        }
        View current = tabsContainer.getChildAt(selectedPosition);
        float left = current.getLeft();
        float right = current.getRight();
        // Blends toward the next tab while the page scrolls: with the current tab at 100–200, the
        // next at 200–300 and an offset of 0.25, the line spans 125–225. The last tab has no next
        // tab, so it is never blended.
        if (positionOffset > 0f && selectedPosition < tabCount - 1) {
            View next = tabsContainer.getChildAt(selectedPosition + 1);
            left = positionOffset * next.getLeft() + (1f - positionOffset) * left;
            right = positionOffset * next.getRight() + (1f - positionOffset) * right;
        }
        // The line fills the bottom indicatorHeight pixels of the bar.
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}
