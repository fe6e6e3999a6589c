/*
 * Gives activities a ToolbarController over the view with id R.id.toolbar, built in setContentView
 * and filled with getMenuItems in onStart. Subclasses override getMenuItems and onActionClick; by
 * default no actions are added and clicks are ignored.
 */
package ir.briravik.chat.presentation.activity;

import af.briravik.R;

import android.content.pm.ActivityInfo;

import ir.briravik.chat.presentation.base.Presenter;
import ir.briravik.util.DeviceInfo;
import ir.briravik.widget.toolbar.ActionItem;
import ir.briravik.widget.toolbar.ActionItemListener;
import ir.briravik.widget.toolbar.ToolbarController;

public abstract class ToolbarActivity<P extends Presenter> extends SimplePresenterActivity<P> implements ActionItemListener {
    public ToolbarController toolbar;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        toolbar = new ToolbarController(this, findViewById(R.id.toolbar));
        toolbar.actionListener = this;

        if (!DeviceInfo.getInstance().isLargeTablet) {
            // Only devices not flagged as large tablets are locked to portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // toolbar is assigned only in setContentView, so it must be called before onStart or this
        // line throws.
        toolbar.addActions(getMenuItems());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Passing 0 for both animations suppresses the transition after back.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onActionClick(ActionItem item) {

    }

    public ActionItem[] getMenuItems() {
        return new ActionItem[0];
    }
}
