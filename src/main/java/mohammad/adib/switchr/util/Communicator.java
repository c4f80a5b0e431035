/*
 * Callback pair: one signals a close, the other delivers Bundle data.
 */
package mohammad.adib.switchr.util;

import android.os.Bundle;

public interface Communicator {
	public void onClosed();

	public void onReceived(Bundle extras);
}
