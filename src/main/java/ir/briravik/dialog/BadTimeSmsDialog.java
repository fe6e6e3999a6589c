/*
 * Asks the user to confirm sending an SMS at a bad time and forwards each button to the owning
 * ContactDialog, which either sends the message or records the declined attempt. Every handler
 * dismisses the dialog afterwards.
 */
package ir.briravik.dialog;

import af.briravik.R;

import android.app.Activity;
import android.view.View;

final class BadTimeSmsDialog extends MultiButtonDialog {

    final ContactDialog contactDialog;
    /**
     * The view passed to sendSms when the user confirms.
     */
    final View view;

    BadTimeSmsDialog(ContactDialog contactDialog, Activity activity, View view) {
        // Positive sends the SMS; neutral and negative both log the same declined "sms" attempt.
        super(activity, R.string.bad_time, R.string.device_bad_time_send_sms, R.string.ok_informal, 0, R.string.cancel, true);
        this.contactDialog = contactDialog;
        this.view = view;
    }

    @Override
    public final void onPositive() {
        // Sends first, then closes.
        this.contactDialog.sendSms(this.view);
        this.dialog.dismiss();
    }

    @Override
    public final void onNeutral() {
        // This records exactly what onNegative records, so both buttons count the same.
        this.contactDialog.logContactAttempt("sms", false, "bad_time_dialog");
        this.dialog.dismiss();
    }

    @Override
    public final void onNegative() {
        this.contactDialog.logContactAttempt("sms", false, "bad_time_dialog");
        this.dialog.dismiss();
    }
}
