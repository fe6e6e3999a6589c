package ir.briravik.dialog;

final class ContactDialog$4 implements DialogCallback {

    final ContactDialog contactDialog;

    ContactDialog$4(ContactDialog contactDialog) {
        this.contactDialog = contactDialog;
    }

    @Override
    public final void onConfirm() {
        // Confirm reloads the contact and leaves the dialog open, unlike cancel.
        this.contactDialog.loadContact();
    }

    @Override
    public final void onCancel() {
        this.contactDialog.dialog.dismiss();
    }
}
