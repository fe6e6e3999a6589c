/*
 * Receives clicks on toolbar action views, together with the clicked item.
 */
package ir.briravik.widget.toolbar;

public interface ActionItemListener {
	void onActionClick(ActionItem item);
}
