/*
 * Dialog that shows a message passed in by WebViewFragment with the post_send_ok label; confirming
 * closes the dialog and finishes the hosting activity, while neutral and negative do nothing.
 */
package ir.briravik.app.fragment;

import af.briravik.R;

import android.app.Activity;

import ir.briravik.dialog.MultiButtonDialog;

final class MessageDialog extends MultiButtonDialog {
    final WebViewFragment fragment;

    MessageDialog(WebViewFragment fragment, Activity activity, String text) {
        super(activity, R.string.message_from_briravik, text, R.string.post_send_ok, 0, false);
        this.fragment = fragment;
    }

    @Override
    public void onPositive() {
        dialog.dismiss();
        activity.finish();
    }

    @Override
    public void onNeutral() {
    }

    @Override
    public void onNegative() {
    }
}
