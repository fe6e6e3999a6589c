/*
 * Binds a Presenter to a FragmentActivity's lifecycle: setPresenter attaches the activity as the
 * presenter's view, and onPause and onResume forward to pause and resume. onDestroy always
 * detaches the view, and the stateSaved flag decides whether it also destroys the presenter.
 */
package ir.briravik.chat.presentation.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import ir.briravik.chat.presentation.base.Presenter;

public abstract class PresenterActivity<P extends Presenter> extends FragmentActivity {
    public P presenter;
    private boolean stateSaved = false;

    public final void setPresenter(P presenter) {
        this.presenter = presenter;
        // The argument must not be null, or this line throws.
        this.presenter.attachView(this);
    }

    /**
     * message is a string resource id, shown with the short Toast duration.
     */
    public final void showToast(int message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The flag is cleared again in onResume. While it is set, onDestroy only detaches the view.
        stateSaved = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null checks let lifecycle callbacks run safely before setPresenter has been called.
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
            if (!stateSaved) {
                presenter.destroy();
            }
        }
    }
}
