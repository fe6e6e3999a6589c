/*
 * Asks the user to confirm a call at a bad time and forwards each button to the owning
 * ContactDialog, which either dials or records the declined attempt. Every handler dismisses the
 * dialog after forwarding.
 */
package ir.briravik.dialog;

import af.briravik.R;

import android.app.Activity;
import android.view.View;

final class BadTimeCallDialog extends MultiButtonDialog {

    final ContactDialog contactDialog;
    /**
     * The view passed to dialPhone when the user confirms.
     */
    final View view;

    BadTimeCallDialog(ContactDialog contactDialog, Activity activity, View view) {
        // Positive dials the number; neutral and negative both log the same declined "call" attempt.
        super(activity, R.string.bad_time, R.string.device_bad_time_call, R.string.ok_informal, 0, R.string.cancel, true);
        this.contactDialog = contactDialog;
        this.view = view;
    }

    @Override
    public final void onPositive() {
        // Dials first, then closes.
        this.contactDialog.dialPhone(this.view);
        this.dialog.dismiss();
    }

    @Override
    public final void onNeutral() {
        // The false flag and the source tag mark this as a call declined from this dialog.
        this.contactDialog.logContactAttempt("call", false, "bad_time_dialog");
        this.dialog.dismiss();
    }

    @Override
    public final void onNegative() {
        this.contactDialog.logContactAttempt("call", false, "bad_time_dialog");
        this.dialog.dismiss();
    }
}
