/*
 * Closes the contact dialog when its cancel button is clicked.
 */
package ir.briravik.dialog;

import android.view.View;

final class ContactCancelClickListener implements View.OnClickListener {

    /**
     * The owner whose dialog is dismissed on click.
     */
    final ContactDialog contactDialog;

    ContactCancelClickListener(ContactDialog contactDialog) {
        this.contactDialog = contactDialog;
    }

    @Override
    public final void onClick(View view) {
        // Only closes the dialog; no callback is notified.
        this.contactDialog.dialog.dismiss();
    }
}
