/*
 * Shows the content_editor_compat layout and nothing else; it keeps no state and handles no input.
 */
package mohammad.adib.switchr.compat;

import android.app.Activity;
import android.os.Bundle;

import mohammad.adib.switchr.R;

public class ContentEditorCompat extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_editor_compat);
	}
	
}
