package wei.mark.standout;

/**
 * Stand-in for the StandOut library's helpers (not served by any registry), written from this
 * project's calls.
 */
public class Utils {
	public static boolean isSet(int flags, int flag) {
		return (flags & flag) == flag;
	}
}
