/*
 * Tests the tutorial overlay, which shows a single text view as its content and records in
 * preferences which tutorial it showed. It keeps itself in the static TutorialActivity.activity
 * field until it is destroyed. The first run explains triggers and sets only TUT1. A later run,
 * with TUT1 already set and style 3 stored, shows text starting with Grid and sets TUT2. A tap on
 * the text finishes it.
 */
package mohammad.adib.switchr.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import mohammad.adib.switchr.Host;
import mohammad.adib.switchr.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

	private String text(Activity tutorial) {
		// Reads the first child of the content frame, which holds the tutorial text.
		return ((TextView) ((ViewGroup) tutorial.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
	}

	@Test
	public void itExplainsTheTriggersFirstThenTheStyleAndClosesOnATap() {
		SharedPreferences prefs = new Host().prefs;
		ActivityController<TutorialActivity> first = Robolectric.buildActivity(TutorialActivity.class).setup();
		assertTrue(text(first.get()).startsWith("Draw a trigger"));
		assertTrue(prefs.getBoolean(MainActivity.TUT1, false));
		assertFalse(prefs.getBoolean(MainActivity.TUT2, false));
		assertEquals(first.get(), TutorialActivity.activity);
		((ViewGroup) first.get().findViewById(android.R.id.content)).getChildAt(0).performClick();
		assertTrue(first.get().isFinishing());
		first.destroy();
		// Destroying clears the static reference.
		assertNull(TutorialActivity.activity);

		prefs.edit().putInt("style", 3).commit();
		Activity second = Robolectric.buildActivity(TutorialActivity.class).setup().get();
		assertTrue(text(second).startsWith("Grid"));
		assertTrue(prefs.getBoolean(MainActivity.TUT2, false));
	}
}
