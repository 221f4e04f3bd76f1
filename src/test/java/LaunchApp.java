import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obsarix.downloader.R;
import com.obsarix.downloader.activity.SplashActivityTV;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedLooper;

/**
 * Starts the app on Robolectric against the server stand-in, as README's start command runs it:
 * -Dsettings names the settings file to serve, -Dquery the searches to run, split on ';'.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		// Started before the splash so the proxy properties are in place for its first request;
		// closing clears them. The default path is relative to the working directory.
		try (ServerStandIn standIn = new ServerStandIn(System.getProperty("settings", "stubs/settings.json"))) {
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			// The launcher intent starts the splash the way the system would.
			final Activity splash = Robolectric.buildActivity(SplashActivityTV.class, launcher).setup().get();
			loopUntil(new BooleanSupplier() {
				public boolean getAsBoolean() {
					return shadowOf(splash).peekNextStartedActivity() != null;
				}
			});
			// Builds whatever class the splash started, with its own intent, instead of assuming
			// MainActivity.
			Intent next = shadowOf(splash).getNextStartedActivity();
			Activity main = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
			// This is null when no promotion was shown; the latest dialog is the one MainActivity
			// opened during setup.
			Dialog promo = ShadowDialog.getLatestDialog();
			if (promo != null && promo.isShowing()) {
				System.out.println("Promotion: "
						+ ((TextView) promo.findViewById(androidx.appcompat.R.id.alertTitle)).getText());
				System.out.println("  " + ((TextView) promo.findViewById(android.R.id.message)).getText());
			}
			ListView list = (ListView) main.findViewById(R.id.listview);
			// An unset property splits to one empty string, and blank entries are skipped, so
			// "a;;b" runs two searches.
			for (String query : System.getProperty("query", "").split(";")) {
				if (query.trim().isEmpty()) {
					continue;
				}
				search(main, query);
				System.out.println("Search \"" + query + "\": " + list.getAdapter().getCount() + " rows");
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					System.out.println("  " + ((TextView) list.getAdapter().getView(i, null, list)).getText());
				}
			}
		}
	}

	/** Types query into the search box, presses Search and waits until the list has new rows. */
	static void search(Activity main, String query) {
		final ListView list = (ListView) main.findViewById(R.id.listview);
		// The wait is for a different adapter object, so a search that reused the list's adapter
		// would time out after 30 seconds.
		final ListAdapter before = list.getAdapter();
		((EditText) main.findViewById(R.id.search_box)).setText(query);
		main.findViewById(R.id.search_button).performClick();
		loopUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return list.getAdapter() != before;
			}
		});
	}

	/**
	 * Runs the main looper, letting background threads post to it and delayed messages come due,
	 * until done holds; fails after 30 seconds.
	 */
	static void loopUntil(BooleanSupplier done) {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// This is wall-clock time, not the paused looper's clock.
		long deadline = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting for the app");
			}
			// idle runs the tasks already due; poll waits up to 50 ms for posts from background
			// threads.
			main.idle();
			((ShadowPausedLooper) main).poll(50);
			// A zero time means nothing is scheduled. Otherwise the clock jumps to the next
			// delayed task, so timers fire without real waiting.
			if (main.isIdle() && main.getNextScheduledTaskTime().toMillis() > 0) {
				main.runToNextTask();
			}
		}
	}

}
