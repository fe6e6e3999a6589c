/*
 * Feeds a four-page tab pager and supplies each page's title and selector icon by position: 0 is
 * profile, 1 search, 2 categories and 3 home. The pager receives the four TabFragment instances
 * created in the constructor, while the static createTabFragment builds the content fragment for a
 * given position. mapIndex implements OffsetIndexMapper by returning the tab's icon drawable.
 */
package ir.briravik.controller.adapter;

import af.briravik.R;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import ir.briravik.app.BriravikApp;
import ir.briravik.app.fragment.BaseFragment;
import ir.briravik.app.fragment.CategoriesFragment;
import ir.briravik.app.fragment.PostListFragment;
import ir.briravik.app.fragment.ProfileFragment;
import ir.briravik.app.fragment.TabFragment;
import ir.briravik.widget.OffsetIndexMapper;

public final class TabPagerAdapter extends FragmentStatePagerAdapter implements OffsetIndexMapper {
    /**
     * Holds one TabFragment per page, indexed by pager position; getItem returns these same
     * instances.
     */
    public TabFragment[] fragments = new TabFragment[4];

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
        this.fragments[0] = new TabFragment();
        this.fragments[1] = new TabFragment();
        this.fragments[2] = new TabFragment();
        this.fragments[3] = new TabFragment();
    }

    @Override
    public final int getCount() {
        return 4;
    }

    /**
     * Positions outside 0 to 3 yield a null title.
     */
    @Override
    public final CharSequence getPageTitle(int position) {
        String title = null;
        if (position == 1) {
            title = BriravikApp.getInstance().getString(R.string.search);
        } else if (position == 0) {
            title = BriravikApp.getInstance().getString(R.string.my_briravik);
        } else if (position == 2) {
            title = BriravikApp.getInstance().getString(R.string.categories);
        } else if (position == 3) {
            title = BriravikApp.getInstance().getString(R.string.side_menu_home);
        }
        return title;
    }

    /**
     * Position 1 asks PostListFragment for kind 3002, while position 3 uses its default instance.
     * Any position outside 0 to 3 returns null.
     */
    public static Fragment createTabFragment(int position) {
        BaseFragment fragment = null;
        if (position == 1) {
            fragment = PostListFragment.newInstanceByKind(3002);
        } else if (position == 0) {
            fragment = ProfileFragment.newInstance();
        } else if (position == 2) {
            fragment = CategoriesFragment.newInstance();
        } else if (position == 3) {
            fragment = PostListFragment.newInstance();
        }
        return fragment;
    }

    @Override
    public final Fragment getItem(int position) {
        return this.fragments[position];
    }

    /**
     * Returns the selector drawable for the tab at this position, or 0 for positions outside 0 to
     * 3.
     */
    @Override
    public final int mapIndex(int position) {
        int res = 0;
        if (position == 1) {
            res = R.drawable.ic_tab_search_selector;
        } else if (position == 0) {
            res = R.drawable.ic_tab_profile_selector;
        } else if (position == 2) {
            res = R.drawable.ic_tab_toc_selector;
        } else if (position == 3) {
            res = R.drawable.ic_tab_home_selector;
        }
        return res;
    }
}
