package eu.chainfire.libsuperuser;

/**
 * Stand-in for libsuperuser's Application base class (not served by any registry): a plain
 * android.app.Application.
 */
public class Application extends android.app.Application {
}
