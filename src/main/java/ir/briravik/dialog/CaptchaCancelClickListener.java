/*
 * Handles the captcha dialog's cancel button by closing the dialog and then telling its optional
 * callback that the captcha was cancelled.
 */
package ir.briravik.dialog;

import android.view.View;

final class CaptchaCancelClickListener implements View.OnClickListener {

    /**
     * The dialog whose dialog and callback fields are read on each click.
     */
    final CaptchaDialog captchaDialog;

    CaptchaCancelClickListener(CaptchaDialog captchaDialog) {
        this.captchaDialog = captchaDialog;
    }

    @Override
    public final void onClick(View view) {
        // Dismisses before notifying, and callback may be null.
        this.captchaDialog.dialog.dismiss();
        if (this.captchaDialog.callback != null) {
            this.captchaDialog.callback.onCancel();
        }
    }
}
