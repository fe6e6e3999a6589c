/*
 * Base for screens with a toolbar title. setTitle stores the title and pushes it to the hosting
 * ToolbarActivity's toolbar helper, and refreshTitle pushes the stored title again later.
 * Subclasses override handlesBackPress to consume back presses themselves.
 */
package ir.briravik.app.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import ir.briravik.app.ToolbarActivity;
import ir.briravik.controller.listeners.Toggleable;

import java.lang.reflect.Field;

public abstract class BaseFragment extends Fragment implements Toggleable {
	public Intent intent;
	private String title;

	public BaseFragment() {
		super();
	}

	protected final void setTitle(String title) {
		this.title = title;
		((ToolbarActivity) getActivity()).toolbarHelper.setTitle(title);
	}

	protected final void setTitle(int resId) {
		setTitle(getString(resId));
	}

	public final void refreshTitle() {
		if (!TextUtils.isEmpty(title) && getActivity() != null)
			((ToolbarActivity) getActivity()).toolbarHelper.setTitle(title);
	}

	public boolean handlesBackPress() {
		return false;
	}

	/**
	 * Sets the support Fragment's private child-fragment-manager field to null by reflection; any
	 * exception is swallowed, so detaching still completes.
	 */
	@Override public void onDetach() {
		super.onDetach();
		try {
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (Exception ignore) {
		}
	}
}
