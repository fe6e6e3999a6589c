/*
 * A view host drives this contract: it attaches a view, calls resume and pause in turn, then
 * detaches and may destroy.
 */
package ir.briravik.chat.presentation.base;

public interface Presenter<V> {
    void attachView(V mvpView);

    void detachView();

    void resume();

    void pause();

    void destroy();
}
