/*
 * Routes the captcha dialog's buttons back to the post list: confirming retries the list request,
 * and cancelling closes the hosting activity.
 */
package ir.briravik.controller.postlist;

import ir.briravik.dialog.DialogCallback;

final class CaptchaListener implements DialogCallback {
    final MyPostListController controller;

    CaptchaListener(MyPostListController myPostListController) {
        this.controller = myPostListController;
    }

    @Override
    public final void onConfirm() {
        controller.startLoading();
    }

    @Override
    public final void onCancel() {
        controller.activity2.finish();
    }
}
