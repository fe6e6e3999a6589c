/*
 * Captcha outcome for ContactDialog: on confirm it loads the contact again, and on cancel it
 * dismisses the contact dialog itself.
 */
package ir.briravik.dialog;

final class ContactCaptchaCallback implements DialogCallback {

    final ContactDialog contactDialog;

    ContactCaptchaCallback(ContactDialog contactDialog) {
        this.contactDialog = contactDialog;
    }

    @Override
    public final void onConfirm() {
        this.contactDialog.loadContact();
    }

    @Override
    public final void onCancel() {
        this.contactDialog.dialog.dismiss();
    }
}
