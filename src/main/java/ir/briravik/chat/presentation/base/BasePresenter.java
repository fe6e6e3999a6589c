/*
 * Common presenter base that holds the view through a WeakReference and keeps RxJava subscriptions
 * in a CompositeDisposable. pause clears those subscriptions so the next resume can add new ones,
 * and destroy disposes the container.
 */
package ir.briravik.chat.presentation.base;

import io.reactivex.disposables.CompositeDisposable;

import java.lang.ref.WeakReference;

public abstract class BasePresenter<V> implements Presenter<V> {
    public CompositeDisposable disposables;
    private WeakReference<V> viewRef;

    protected BasePresenter() {
        disposables = new CompositeDisposable();
    }

    @Override
    public final void attachView(V mvpView) {
        viewRef = new WeakReference<>(mvpView);
    }

    @Override
    public final void detachView() {
        viewRef = null;
    }

    public final boolean isViewAttached() {
        return viewRef != null && viewRef.get() != null;
    }

    @Override
    public void pause() {
        // clear leaves the container usable, unlike dispose, so subscriptions added on a later
        // resume still work.
        disposables.clear();
    }

    @Override
    public void destroy() {
        disposables.dispose();
    }

    public final V getView() {
        // Returns null after detachView or once the view has been garbage collected.
        return viewRef == null ? null : viewRef.get();
    }
}
