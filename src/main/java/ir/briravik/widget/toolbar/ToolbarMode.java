package ir.briravik.widget.toolbar;

/**
 * What ToolbarController.setToolbarMode shows beside the title: the app logo or the back
 * navigation button.
 */
public final class ToolbarMode {

	public static final int WITH_LOGO = 1;
	public static final int WITH_NAVIGATION = 2;

	private ToolbarMode() {
	}
}
