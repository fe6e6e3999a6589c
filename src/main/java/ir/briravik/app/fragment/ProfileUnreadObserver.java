/*
 * Shows unreadBadge when the unread loader emits true and hides it with GONE on false, on the main
 * thread that loadUnreadCount observes on. Errors are ignored, so a failed check leaves the badge
 * as it was.
 */
package ir.briravik.app.fragment;

import android.view.View;

final class ProfileUnreadObserver implements io.reactivex.Observer {
    final ProfileFragment fragment;

    ProfileUnreadObserver(ProfileFragment profileFragment) {
        this.fragment = profileFragment;
    }

    public final void onNext(Object x) {
        Boolean aBoolean = (Boolean) x;
        if (aBoolean) {
            this.fragment.unreadBadge.setVisibility(View.VISIBLE);
        } else {
            this.fragment.unreadBadge.setVisibility(View.GONE);
        }
    }

    public final void onSubscribe(io.reactivex.disposables.Disposable d) {
    }

    public final void onComplete() {
    }

    public final void onError(Throwable e) {
    }
}
