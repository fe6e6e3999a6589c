/*
 * Adds nothing to PresenterActivity; ToolbarActivity extends it.
 */
package ir.briravik.chat.presentation.activity;

import ir.briravik.chat.presentation.base.Presenter;

public abstract class SimplePresenterActivity<P extends Presenter> extends PresenterActivity<P> {
}
