/*
 * Runs SplashActivityTV on Robolectric and checks what it stores from the settings JSON it is
 * served. It also checks that it then finishes and starts MainActivity, and that with no network
 * it shows a toast and closes without contacting the server. Variant settings files are made by
 * editing a copy of stubs/settings.json.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.obsarix.downloader.activity.AppSettings;
import com.obsarix.downloader.activity.MainActivity;
import com.obsarix.downloader.activity.SplashActivityTV;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTVTest {

	Context context = RuntimeEnvironment.getApplication();

	/** Runs the splash against the stand-in serving settingsFile and returns what it starts next. */
	Intent startSplash(String settingsFile) throws Exception {
		// try-with-resources closes the server, which also clears the JVM proxy properties, even
		// when the wait below times out.
		try (ServerStandIn standIn = new ServerStandIn(settingsFile)) {
			final SplashActivityTV splash = Robolectric.buildActivity(SplashActivityTV.class).setup().get();
			LaunchApp.loopUntil(new BooleanSupplier() {
				public boolean getAsBoolean() {
					return shadowOf(splash).peekNextStartedActivity() != null;
				}
			});
			assertTrue(splash.isFinishing());
			return shadowOf(splash).getNextStartedActivity();
		}
	}

	@Test
	public void onlineSavesTheServedSettingsThenOpensMain() throws Exception {
		Intent next = startSplash("stubs/settings.json");
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// cloudid is served as a list, and the test accepts whichever of its three ids ends up
		// stored.
		assertTrue(Arrays.asList("standin-id-1", "standin-id-2", "standin-id-3")
				.contains(new AppSettings().getCloudID(context)));
		assertTrue(new AppSettings().getIsCloudEnabled(context));
		assertTrue(new AppSettings().getIsShowRateDialog(context));
		assertTrue(new AppSettings().getRateOnSearch(context));
		assertTrue(new AppSettings().getHasPromotion(context));
		assertEquals("https://promo.example/app", new AppSettings().getPromoURL(context));
		assertEquals("Try our radio app", new AppSettings().getPromoTitle(context));
		assertEquals("Live stations from around the world.", new AppSettings().getPromoMessage(context));
		assertEquals("Install", new AppSettings().getPromoYes(context));
		assertEquals("Later", new AppSettings().getPromoNo(context));
		// A served value overrides even a default of true, so admob reads false afterwards.
		assertFalse(new AppSettings().getEnableAdmob(context));
	}

	/** Writes stubs/settings.json with key set to value, or removed for null, to a file and returns its path. */
	String settingsWith(String key, Object value) throws Exception {
		// The shared file is parsed fresh so that one key can change while every other key keeps
		// its served value.
		JSONObject settings = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/settings.json")), "UTF-8"));
		// In org.json, put with a null value removes the key, which is how the missing-key case is
		// built.
		settings.put(key, value);
		File file = File.createTempFile("settings", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), settings.toString().getBytes("UTF-8"));
		return file.getPath();
	}

	@Test
	public void aMissingKeyStopsSavingButMainStillOpens() throws Exception {
		// With haspromotion missing, the test expects rate-on-search to be saved but the promotion
		// fields and admob to stay at their defaults, so saving stops partway instead of all or
		// nothing, and MainActivity still opens.
		Intent next = startSplash(settingsWith("haspromotion", null));
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(new AppSettings().getRateOnSearch(context));
		assertEquals("", new AppSettings().getPromoTitle(context));
		assertEquals("Yes", new AppSettings().getPromoYes(context));
		assertTrue(new AppSettings().getEnableAdmob(context));
	}

	@Test
	public void anEmptyCloudIdListSetsNoIdAndSavesTheRest() throws Exception {
		// An empty cloudid array leaves the id at its empty default, but unlike a missing key it
		// does not stop the later keys, such as promono, from being saved.
		Intent next = startSplash(settingsWith("cloudid", new JSONArray()));
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("", new AppSettings().getCloudID(context));
		assertEquals("Later", new AppSettings().getPromoNo(context));
	}

	@Test
	public void offlineShowsTheToastAndClosesAfterFiveSeconds() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		try (ServerStandIn standIn = new ServerStandIn("stubs/settings.json")) {
			SplashActivityTV splash = Robolectric.buildActivity(SplashActivityTV.class).setup().get();
			assertEquals("You are not connected to Internet\nApp will Close.\nPlease Restart",
					ShadowToast.getTextOfLatestToast());
			// 4800 ms is not enough and 200 ms more is, which pins the close to five seconds after
			// setup.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4800));
			assertFalse(splash.isFinishing());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			assertTrue(splash.isFinishing());
			// Zero requests: with no network the settings are never fetched.
			assertEquals(0, standIn.requests.get());
		}
	}

}
