/*
 * Does for a support Fragment what PresenterActivity does for an activity: it forwards pause and
 * resume and detaches on destroy. It destroys the presenter only when no state was saved since the
 * last onResume.
 */
package ir.briravik.chat.presentation.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import ir.briravik.chat.presentation.base.Presenter;

public abstract class PresenterFragment<P extends Presenter> extends Fragment {
    public P presenter;
    private boolean stateSaved = false;

    public final void setPresenter(P presenter) {
        this.presenter = presenter;
        // A null argument throws here.
        this.presenter.attachView(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        stateSaved = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null)
            presenter.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        stateSaved = false;
        if (presenter != null)
            presenter.resume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
            // A saved state means the presenter is left alive beyond this fragment instance.
            if (!stateSaved) {
                presenter.destroy();
            }
        }
    }
}
