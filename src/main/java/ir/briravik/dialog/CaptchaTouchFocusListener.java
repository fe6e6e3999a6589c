/*
 * Makes sure a touched view has focus on press and on release, without consuming the touch.
 */
package ir.briravik.dialog;

import android.view.MotionEvent;
import android.view.View;

final class CaptchaTouchFocusListener implements View.OnTouchListener {

    final CaptchaDialog captchaDialog;

    CaptchaTouchFocusListener(CaptchaDialog captchaDialog) {
        this.captchaDialog = captchaDialog;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // 0 and 1 are ACTION_DOWN and ACTION_UP; returning false lets the WebView still handle the
        // touch.
        switch (event.getAction()) {
            case 0:
            case 1:
                // Focus is requested only when the view lacks it, so repeated touches don't
                // request it again.
                if (!view.hasFocus()) {
                    view.requestFocus();
                }
                break;
            // Moves and all other actions are ignored.
            default:
                break;
        }
        return false;
    }
}
