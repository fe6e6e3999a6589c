/*
 * ViewPager page-change listener type that declares no methods of its own.
 */
package ir.briravik.widget;

import android.support.v4.view.ViewPager;

public interface TabPageListener extends ViewPager.OnPageChangeListener {
}
