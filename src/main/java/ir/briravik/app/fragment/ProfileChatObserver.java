/*
 * Handles filtered chat events for the profile screen. The subscription joins the fragment's
 * disposables so onPause cancels it, each event reruns the unread count, and errors and completion
 * are ignored.
 */
package ir.briravik.app.fragment;

final class ProfileChatObserver implements io.reactivex.Observer {
    final ProfileFragment fragment;

    ProfileChatObserver(ProfileFragment profileFragment) {
        this.fragment = profileFragment;
    }

    public final void onSubscribe(io.reactivex.disposables.Disposable d) {
        this.fragment.disposables.add(d);
    }

    public final void onComplete() {
    }

    public final void onError(Throwable e) {
    }

    public final void onNext(Object x) {
        this.fragment.loadUnreadCount();
    }
}
