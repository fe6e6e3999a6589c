/*
 * Confirms a captcha dialog: it calls the dialog callback's onConfirm if one is set, then
 * dismisses the dialog either way.
 */
package ir.briravik.dialog;

final class CaptchaConfirmTask implements Runnable {

    final CaptchaJavaScriptInterface jsInterface;

    CaptchaConfirmTask(CaptchaJavaScriptInterface jsInterface) {
        this.jsInterface = jsInterface;
    }

    @Override
    public final void run() {
        BaseDialog baseDialog = this.jsInterface.captchaDialog;
        if (baseDialog.callback != null) {
            baseDialog.callback.onConfirm();
        }
        // Dismissal happens even when no callback is set.
        this.jsInterface.captchaDialog.dialog.dismiss();
    }
}
