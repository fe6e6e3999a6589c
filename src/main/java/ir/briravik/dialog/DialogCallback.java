/*
 * Two-way result of a dialog; used here for captcha dialogs.
 */
package ir.briravik.dialog;

public interface DialogCallback {

	void onConfirm();

	void onCancel();
}
