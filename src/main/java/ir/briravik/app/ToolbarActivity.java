/*
 * Base for activities with a toolbar. setContentView connects a ToolbarController to the layout's
 * toolbar view and locks devices that are not large tablets to portrait, and onStart fills the
 * toolbar with the actions from getMenuItems. Subclasses override getMenuItems and onActionClick.
 * setContentView must run before onStart, or toolbarHelper is null there.
 */
package ir.briravik.app;

import af.briravik.R;

import android.content.pm.ActivityInfo;

import ir.briravik.util.DeviceInfo;
import ir.briravik.widget.toolbar.ActionItem;
import ir.briravik.widget.toolbar.ActionItemListener;
import ir.briravik.widget.toolbar.ToolbarController;

public abstract class ToolbarActivity extends BaseActivity implements ActionItemListener {
    public ToolbarController toolbarHelper;

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        // The layout must contain a view with id toolbar.
        toolbarHelper = new ToolbarController(this, findViewById(R.id.toolbar));
        toolbarHelper.actionListener = this;
        if (!DeviceInfo.getInstance().isLargeTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        toolbarHelper.addActions(getMenuItems());
    }

    @Override
    public void onActionClick(ActionItem item) {
    }

    public ActionItem[] getMenuItems() {
        // By default this returns an empty array, so the toolbar shows no actions.
        return new ActionItem[0];
    }

    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            return;
        }
        // Zero animations make the back transition instant.
        overridePendingTransition(0, 0);
    }
}
