package mohammad.adib.switchr;

/**
 * Intent extra keys.
 */
public class Extras {
	public static final String BUILT_IN_OPTIONS = "builtInOptions";
}
