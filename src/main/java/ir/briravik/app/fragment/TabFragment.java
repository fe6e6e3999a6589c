/*
 * Hosts a stack of child fragments in R.id.content_frame and answers back presses for it; only a
 * BaseFragment child counts as the current one.
 */
package ir.briravik.app.fragment;

import af.briravik.R;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

public final class TabFragment extends Fragment {
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.fragment_tab, container, false);
	}

	/**
	 * An IllegalStateException counts as having no back stack.
	 */
	public boolean hasChildBackStack() {
		try {
			return currentChildFragment() != null && getChildFragmentManager().getBackStackEntryCount() > 0;
		} catch (IllegalStateException ignore) {
			return false;
		}
	}

	/**
	 * Returns true when the back press is consumed: by a current child that handles it itself, by
	 * a pop while more than one entry remains, or by an IllegalStateException. With a single
	 * entry, such as the root, it returns false so the host handles back.
	 */
	public boolean popChildFragment() {
		try {
			BaseFragment fragment = currentChildFragment();
			if (fragment == null || !fragment.handlesBackPress()) {
				if (getChildFragmentManager().getBackStackEntryCount() > 1) {
					getChildFragmentManager().popBackStack();
					return true;
				}
				return false;
			}
			return true;
		} catch (IllegalStateException ignore) {
			return true;
		}
	}

	private BaseFragment currentChildFragment() {
		Fragment currentFragment = getChildFragmentManager().findFragmentById(R.id.content_frame);
		if (currentFragment != null && currentFragment instanceof BaseFragment) {
			return (BaseFragment) currentFragment;
		} else {
			return null;
		}
	}

	@Override public void onDetach() {
		super.onDetach();
		// Same reflective reset of the child fragment manager as BaseFragment.onDetach.
		try {
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (Exception ignore) {
		}
	}
}
