package mohammad.adib.switchr;

/**
 * Preference keys shared by the settings screens.
 */
public class Prefs {
	public static final String ENABLE_NOTIFICATION = "notification", ENABLE_HALO = "halo",
			RECEIVER_REGISTERED = "receiverRegistered";
}
