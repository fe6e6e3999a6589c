package ir.briravik.app.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import ir.briravik.app.BriravikApp;
import ir.briravik.widget.BriravikToast;

final class ProfileAboutLongClickListener implements View.OnLongClickListener {
	final ProfileFragment fragment;

	ProfileAboutLongClickListener(ProfileFragment profileFragment) {
		this.fragment = profileFragment;
	}

	/**
	 * Reads the shared "briravik.pref" file rather than fragment state. It returns true so that a
	 * normal click does not also fire.
	 */
	public final boolean onLongClick(View v) {
		SharedPreferences prefs = BriravikApp.getInstance().getSharedPreferences("briravik.pref", Context.MODE_PRIVATE);
		int version = prefs.getInt("local_meta_version", -1);
		BriravikToast.show(v.getContext(), String.valueOf(version));
		return true;
	}
}
