package wei.mark.standout.constants;

/**
 * Stand-in for the StandOut library's window flags (not served by any registry), written from
 * this project's calls. A window returns a set of these from getFlags.
 */
public class StandOutFlags {
	public static final int FLAG_WINDOW_FOCUS_INDICATOR_DISABLE = 1;
	/** Keeps the window inside the screen. */
	public static final int FLAG_WINDOW_EDGE_LIMITS_ENABLE = 1 << 1;
	public static final int FLAG_BODY_MOVE_ENABLE = 1 << 2;
	/** The window never takes key focus. */
	public static final int FLAG_WINDOW_FOCUSABLE_DISABLE = 1 << 3;
	public static final int FLAG_WINDOW_HIDE_ENABLE = 1 << 4;
}
