/*
 * Confirms logout for UserProfileFragment. Yes clears the chat manager's data, finishes the host
 * activity only if the presenter's view is attached and still has an activity, then dismisses the
 * dialog. No only dismisses the dialog, and the neutral callback does nothing.
 */
package ir.briravik.chat.presentation.view.fragment;

import af.briravik.R;

import android.app.Activity;

import ir.briravik.chat.presentation.conversation.ProfilePresenter;
import ir.briravik.dialog.MultiButtonDialog;

final class LogoutDialog extends MultiButtonDialog {
    final LogoutClickListener listener;

    LogoutDialog(LogoutClickListener logoutClickListener, Activity activity) {
        super(activity, R.string.logout, R.string.dialog_exit_account, R.string.yes, 0, R.string.no, false);
        this.listener = logoutClickListener;
    }

    @Override
    public final void onPositive() {
        ProfilePresenter profilePresenter = this.listener.fragment.presenter;
        // Data is cleared before the view check, so it is cleared even when no view is attached.
        profilePresenter.chatManager.clearData();
        if (profilePresenter.isViewAttached()) {
            UserProfileFragment view = profilePresenter.getView();
            if (view.getActivity() != null) {
                view.getActivity().finish();
            }
        }
        this.dialog.dismiss();
    }

    @Override
    public final void onNeutral() {
    }

    @Override
    public final void onNegative() {
        this.dialog.dismiss();
    }
}
