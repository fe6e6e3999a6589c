/*
 * Keeps a FixedTabBar in step with its ViewPager by writing the pager's position and offset into
 * the bar's shared fields and asking the bar to scroll and redraw. Each callback does the bar's
 * own work first or last and also forwards the event to the bar's optional pageChangeListener.
 */
package ir.briravik.widget;

import android.support.v4.view.ViewPager;
import android.view.View;

final class FixedTabBarListener implements ViewPager.OnPageChangeListener {
    final FixedTabBar tabBar;

    private FixedTabBarListener(FixedTabBar tabBar) {
        this.tabBar = tabBar;
    }

    FixedTabBarListener(FixedTabBar tabBar, byte b) {
        this(tabBar);
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.tabBar.selectedPosition = position;
        this.tabBar.positionOffset = positionOffset;
        // The pixel scroll is the current tab's width scaled by the swipe fraction; a 200 px tab
        // at offset 0.25 gives 50.
        int scroll = (int) ((float) this.tabBar.tabsContainer.getChildAt(position).getWidth() * positionOffset);
        FixedTabBar.scrollToTab(this.tabBar, position, scroll);
        // The redraw is requested after selectedPosition and positionOffset are updated, so the
        // bar draws with this frame's values.
        this.tabBar.invalidate();
        if (this.tabBar.pageChangeListener != null) {
            this.tabBar.pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        // Once settled, the bar is placed on the current item with zero offset.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            FixedTabBar.scrollToTab(tabBar, tabBar.viewPager.getCurrentItem(), 0);
        }
        if (tabBar.pageChangeListener != null) {
            tabBar.pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public final void onPageSelected(int position) {
        if (tabBar.pageChangeListener != null) {
            tabBar.pageChangeListener.onPageSelected(position);
        }
        // Every tab is cleared before the new one is marked.
        for (int i = 0; i < tabBar.tabCount; i++) {
            View tab = tabBar.tabsContainer.getChildAt(i);
            tab.setSelected(false);
        }
        // Exactly one tab, the one at the new position, ends up selected.
        tabBar.tabsContainer.getChildAt(position).setSelected(true);
    }
}
