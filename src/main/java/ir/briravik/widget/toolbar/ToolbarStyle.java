package ir.briravik.widget.toolbar;

/**
 * Looks of a screen's toolbar, set with ToolbarController.setStyle.
 */
public final class ToolbarStyle {

	/** A screen reached from another: back navigation beside the title. */
	public static final int DEFAULT = 1;
	/** Back navigation over content; the screen fades the background with setAlpha. */
	public static final int OVERLAY = 2;
	/** The app's own screen: logo beside the title. */
	public static final int PRIMARY = 3;
	/** The title alone, on no background. */
	public static final int PLAIN = 4;
	/** The title alone. */
	public static final int TITLE = 5;

	private ToolbarStyle() {
	}
}
