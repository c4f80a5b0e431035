package mohammad.adib.switchr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in Robolectric the way Android does: the manifest's launcher activity, then
 * whatever it starts (activities, and the services it sends commands to). Each started component
 * is printed, and each activity's screen is written to target/screens/. The system property
 * "launches" (1 unless given) says how many times the launcher icon is tapped.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Host host = new Host();
		for (int launch = 1; launch <= Integer.getInteger("launches", 1); launch++) {
			System.out.println("Launch " + launch + ":");
			Intent next = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
			for (int started = 0; next != null && started < 10; started++) {
				if (next.getComponent() == null
						|| !next.getComponent().getPackageName().equals(host.app.getPackageName()))
					System.out.println("  intent for another app: " + next);
				else
					open(next);
				for (Intent service : host.deliverServices())
					System.out.println("  service " + service.getComponent().getShortClassName() + " got "
							+ service.getAction() + " for window " + service.getIntExtra("id", 0));
				next = shadowOf(host.app).getNextStartedActivity();
			}
		}
	}

	private void open(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("  activity " + intent.getComponent().getShortClassName() + " opened"
				+ (activity.isFinishing() ? " and finished" : ""));
		View screen = activity.getWindow().getDecorView();
		if (((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() == 0)
			return;
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File("target/screens", cls.getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("  screen written to " + file);
	}
}
