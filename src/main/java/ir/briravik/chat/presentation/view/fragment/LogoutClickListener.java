/*
 * Each logout click opens a new LogoutDialog over the profile fragment's activity. The dialog
 * reaches the fragment's presenter through this listener.
 */
package ir.briravik.chat.presentation.view.fragment;

import android.view.View;

final class LogoutClickListener implements View.OnClickListener {
    final UserProfileFragment fragment;

    LogoutClickListener(UserProfileFragment userProfileFragment) {
        this.fragment = userProfileFragment;
    }

    public final void onClick(View view) {
        new LogoutDialog(this, this.fragment.getActivity()).show();
    }
}
