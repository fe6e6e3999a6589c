package ir.briravik.app.fragment;

final class ProfileChatObserver implements a.b.k {
    final ProfileFragment fragment;

    ProfileChatObserver(ProfileFragment profileFragment) {
        this.fragment = profileFragment;
    }

    /**
     * Handing the handle to the fragment lets onPause and onDestroy act on this subscription.
     */
    public final void a(a.b.b.b_2 d) {
        this.fragment.disposables.a(d);
    }

    public final void c_() {
    }

    public final void a(Throwable e) {
    }

    /**
     * The event content is ignored; every event that passes the filter triggers a fresh count.
     */
    public final void a_(Object x) {
        this.fragment.loadUnreadCount();
    }
}
