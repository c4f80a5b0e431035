package mohammad.adib.switchr;

import android.app.Activity;
import android.os.Bundle;

/**
 * Help screen shown from the settings; back closes it.
 */
public class HomeScreen extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_screen);
	}
}
