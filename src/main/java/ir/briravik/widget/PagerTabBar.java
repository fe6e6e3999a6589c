package ir.briravik.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The tab bar that PagerTabBarListener drives: a FixedTabBar whose current position and page
 * listener stand under the names that listener uses.
 */
public class PagerTabBar extends FixedTabBar {

    ViewPager.OnPageChangeListener listener;
    int currentPosition;

    public PagerTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Marks the tab of the pager's current page selected and the others not; the line under the
     * tabs follows the current position.
     */
    void updateTabStyles() {
        selectedPosition = currentPosition;
        int current = viewPager.getCurrentItem();
        for (int i = 0; i < tabCount; i++) {
            tabsContainer.getChildAt(i).setSelected(i == current);
        }
    }
}
