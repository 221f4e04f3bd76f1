/*
 * Calls SearchEngine.run and runFMAOnly directly on a bare Activity and a ListView that is never
 * attached, with the local server from stubs answering. It then checks the rows shown and the
 * DataItem fields behind them. Each test gets its own server and a stored client id.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.obsarix.downloader.activity.AppSettings;
import com.obsarix.downloader.activity.SearchEngine;
import com.obsarix.downloader.model.DataItem;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchEngineTest {

	ServerStandIn standIn;
	Activity activity;
	ListView list;
	SearchEngine engine = new SearchEngine();

	@Before
	public void start() throws Exception {
		standIn = new ServerStandIn("stubs/settings.json");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new ListView(activity);
		// The cloud route appends this stored id to each stream URL, as the cid-7 expectation
		// below shows.
		new AppSettings().setCloudId(activity, "cid-7");
	}

	@After
	public void stop() throws Exception {
		standIn.close();
	}

	/** The rows the list shows, once the search has put its adapter in. */
	static String rows(final ListView list) {
		// The adapter is only set once the search's posted work runs, so the main looper is driven
		// until one appears; a search that never sets one fails after 30 seconds.
		LaunchApp.loopUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return list.getAdapter() != null;
			}
		});
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
		}
		return rows.toString();
	}

	DataItem item(int position) {
		return (DataItem) list.getAdapter().getItem(position);
	}

	@Test
	public void cloudOffScrapesTheArchivePage() {
		// Archive route: the query's mixed case still matches, and each row reads "Artist -
		// Title".
		engine.run(activity, list, "night RAIN", false, false);
		assertEquals("[The Low Tides - Night Rain]", rows(list));
		assertEquals("https://files.freemusicarchive.org/tracks/102.mp3", item(0).stream_url);
	}

	@Test
	public void cloudOnReadsTracksWithTheStoredClientId() {
		engine.run(activity, list, "night rain", false, true);
		assertEquals("[Night Rain]", rows(list));
		assertEquals("https://api.soundcloud.com/tracks/102/stream?client_id=cid-7", item(0).stream_url);
		assertEquals("233000", item(0).duration);
		assertEquals("https://i1.sndcdn.com/artworks-102-large.jpg", item(0).artwork_url);
	}

	@Test
	public void launchSearchUsesTheArchiveEvenWithCloudOn() {
		// A true fourth argument sends the search to the archive even though cloud is on.
		engine.run(activity, list, "owl", true, true);
		assertEquals("[Oskar Lind - Night Owl]", rows(list));
	}

	@Test
	public void cloudOnWithNoMatchRetriesOnceAndEndsEmpty() {
		engine.run(activity, list, "nothing like this", false, true);
		assertEquals("[]", rows(list));
		// Two requests: the first search found nothing and was tried once more before the empty
		// list was shown.
		assertEquals(2, standIn.requests.get());
	}

	@Test
	public void archiveListingAtAFullUrl() {
		engine.runFMAOnly(activity, list, "http://freemusicarchive.org/search/?quicksearch=walk");
		assertEquals("[Mira Vale - Rain Walk, Oskar Lind - Morning Walk]", rows(list));
		assertTrue(item(1).stream_url.endsWith("/108.mp3"));
	}

}
