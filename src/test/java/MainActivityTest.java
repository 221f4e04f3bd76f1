/*
 * Drives MainActivity on Robolectric. It covers the promotion dialog built from stored settings
 * and what each of its buttons does, the case with no promotion, and the Search button's results
 * against the local server from stubs. Every setting is written through AppSettings before the
 * activity is built, because onCreate reads them when it runs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obsarix.downloader.R;
import com.obsarix.downloader.activity.AppSettings;
import com.obsarix.downloader.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	Context context = RuntimeEnvironment.getApplication();

	@Test
	public void promotionShowsStoredValuesAndOpensItsUrl() {
		new AppSettings().setHasPromotion(context, true);
		new AppSettings().setPromoTitle(context, "New app");
		new AppSettings().setPromoMessage(context, "Try it");
		new AppSettings().setPromoURL(context, "https://promo.example/app");
		new AppSettings().setPromoYes(context, "Get");
		new AppSettings().setPromoNo(context, "Skip");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		// getLatestDialog gives the last dialog shown in this test, here the promotion, which is
		// an AppCompat AlertDialog as the cast requires.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("New app", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
		assertEquals("Try it", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		assertEquals("Skip", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// The back key must not dismiss it, so it closes only through its buttons.
		assertFalse(shadowOf(dialog).isCancelable());

		assertEquals("Get", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the click posted, so the started intent is recorded
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://promo.example/app", opened.getDataString());
	}

	@Test
	public void negativeButtonOnlyCloses() {
		new AppSettings().setHasPromotion(context, true);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// No label is stored, so the button shows the default "No" that AppSettingsTest also
		// checks.
		assertEquals("No", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void positiveButtonWithNothingToOpenTheUrlOnlyCloses() {
		new AppSettings().setHasPromotion(context, true);
		// With checkActivities on, startActivity throws when nothing resolves the intent, here
		// built from the empty default URL; the test expects the click to close the dialog without
		// that failure escaping or the activity finishing.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void noPromotionShowsNoDialog() {
		Robolectric.buildActivity(MainActivity.class).setup();
		// The flag was never stored, so it reads false, onCreate skips CrossPromotion and no
		// dialog exists.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void searchButtonShowsTheCloudRowsAndReplacesThemOnTheNextSearch() throws Exception {
		// Cloud is on and a client id is stored, so Search takes the track-search route, whose
		// rows are bare titles rather than "Artist - Title".
		new AppSettings().setisCloudEnabled(context, true);
		new AppSettings().setCloudId(context, "cid");
		try (ServerStandIn standIn = new ServerStandIn("stubs/settings.json")) {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			ListView list = (ListView) activity.findViewById(R.id.listview);

			LaunchApp.search(activity, "night");
			assertEquals("[Night Rain, Night Owl, Midnight Stroll]", SearchEngineTest.rows(list));

			// The second search replaces the adapter instead of adding to it, so only the one
			// matching track remains.
			LaunchApp.search(activity, "owl");
			assertEquals("[Night Owl]", SearchEngineTest.rows(list));
		}
	}

}
