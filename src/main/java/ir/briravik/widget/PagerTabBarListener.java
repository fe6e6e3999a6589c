/*
 * Keeps a PagerTabBar in step with its ViewPager. The callbacks store the swipe position and
 * fraction in the bar, scroll it by a pixel amount derived from tab width, restyle and redraw it,
 * and forward every event to the bar's optional listener.
 */
package ir.briravik.widget;

import android.support.v4.view.ViewPager;

final class PagerTabBarListener implements ViewPager.OnPageChangeListener {
    final PagerTabBar tabBar;

    private PagerTabBarListener(PagerTabBar tabBar) {
        this.tabBar = tabBar;
    }

    PagerTabBarListener(PagerTabBar tabBar, byte b) {
        this(tabBar);
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.tabBar.currentPosition = position;
        this.tabBar.positionOffset = positionOffset;
        // Example: a 300 px tab at offset 0.5 gives a 150 px scroll.
        int scroll = (int) ((float) this.tabBar.tabsContainer.getChildAt(position).getWidth() * positionOffset);
        PagerTabBar.scrollToTab(this.tabBar, position, scroll);
        this.tabBar.invalidate();
        // Tab styles are refreshed on every scroll frame, after currentPosition is updated, so
        // styling follows the swipe as it happens.
        this.tabBar.updateTabStyles();
        if (this.tabBar.listener != null) {
            this.tabBar.listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        // The bar is placed on the current item with no offset.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            PagerTabBar.scrollToTab(this.tabBar, this.tabBar.viewPager.getCurrentItem(), 0);
        }
        if (this.tabBar.listener != null) {
            this.tabBar.listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public final void onPageSelected(int position) {
        // Selection is only forwarded; this listener changes no tab state here.
        if (this.tabBar.listener != null) {
            this.tabBar.listener.onPageSelected(position);
        }
    }
}
