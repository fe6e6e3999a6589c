package ir.briravik.dialog;

import android.view.View;

final class CaptchaDialog$3 implements View.OnClickListener {

    final CaptchaDialog captchaDialog;

    CaptchaDialog$3(CaptchaDialog captchaDialog) {
        this.captchaDialog = captchaDialog;
    }

    @Override
    public final void onClick(View view) {
        // Dismisses before notifying, and callback may be null.
        this.captchaDialog.dialog.dismiss();
        BaseDialog baseDialog = this.captchaDialog;
        if (baseDialog.callback != null) {
            baseDialog.callback.onCancel();
        }
    }
}
