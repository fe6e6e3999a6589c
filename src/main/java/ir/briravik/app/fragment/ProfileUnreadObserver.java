package ir.briravik.app.fragment;

import android.view.View;

final class ProfileUnreadObserver implements a.b.k {
    final ProfileFragment fragment;

    ProfileUnreadObserver(ProfileFragment profileFragment) {
        this.fragment = profileFragment;
    }

    /**
     * The value must be a Boolean. True shows the unread badge and false hides it.
     */
    public final void a_(Object x) {
        Boolean aBoolean = (Boolean) x;
        if (aBoolean) {
            this.fragment.unreadBadge.setVisibility(View.VISIBLE);
        } else {
            this.fragment.unreadBadge.setVisibility(View.GONE);
        }
    }

    /**
     * This handle is not added to the fragment's disposables.
     */
    public final void a(a.b.b.b_2 d) {
    }

    public final void c_() {
    }

    public final void a(Throwable e) {
    }
}
