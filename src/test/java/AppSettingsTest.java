/*
 * Checks what the AppSettings getters return on the fresh preferences Robolectric gives each test,
 * and how the cloud flag and the force-disable flag act on each other.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obsarix.downloader.activity.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

	Context context = RuntimeEnvironment.getApplication();

	@Test
	public void defaultsBeforeAnythingIsStored() {
		assertEquals("Yes", new AppSettings().getPromoYes(context));
		assertEquals("No", new AppSettings().getPromoNo(context));
		assertTrue(new AppSettings().getEnableAdmob(context));
		assertFalse(new AppSettings().getHasPromotion(context));
		assertFalse(new AppSettings().getIsCloudEnabled(context));
		assertFalse(new AppSettings().getRateOnSearch(context));
		assertEquals("", new AppSettings().getCloudID(context));
		assertEquals("", new AppSettings().getPromoURL(context));
	}

	@Test
	public void enabledCloudStaysOnUntilForceDisable() {
		// Once cloud is set true, a later false is ignored, so the enabled state latches; only
		// force-disable makes the getter read false.
		new AppSettings().setisCloudEnabled(context, true);
		new AppSettings().setisCloudEnabled(context, false);
		assertTrue(new AppSettings().getIsCloudEnabled(context));

		new AppSettings().setForceDisable(context, true);
		assertFalse(new AppSettings().getIsCloudEnabled(context));
		// Enabling again reads true even though force-disable was never cleared.
		new AppSettings().setisCloudEnabled(context, true);
		assertTrue(new AppSettings().getIsCloudEnabled(context));
	}

	@Test
	public void enablingUnderForceDisableSetsNoLatch() {
		// An enable made while force-disable is on does not latch, so after force-disable is
		// cleared a false still takes effect and the getter reads false.
		new AppSettings().setForceDisable(context, true);
		new AppSettings().setisCloudEnabled(context, true);
		new AppSettings().setForceDisable(context, false);
		new AppSettings().setisCloudEnabled(context, false);
		assertFalse(new AppSettings().getIsCloudEnabled(context));
	}

}
