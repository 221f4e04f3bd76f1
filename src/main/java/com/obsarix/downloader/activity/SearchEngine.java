/*
 * Runs a music search in the background and shows the results in a ListView. Each public entry
 * point stores the context, list view and query in fields, builds a progress dialog that can't be
 * cancelled, and starts one of two AsyncTasks. Each task clears the shared arrayItems list in
 * onPreExecute and fills it in doInBackground. Its onPostExecute then wraps that list in a new
 * ListviewAdapter, attaches it and dismisses the dialog. One path cuts rows out of an HTML page by
 * splitting it on a marker and slicing between tags; the other parses a JSON array of tracks. Both
 * tasks read the same instance fields, so each run sets them before execute.
 */
package com.obsarix.downloader.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.widget.ListView;

import com.obsarix.downloader.adapter.ListviewAdapter;
import com.obsarix.downloader.model.DataItem;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchEngine {

	/**
	 * Holds the adapter from the last finished task. It is null until a task reaches
	 * onPostExecute, and again after Clearlist, so getAdapter can return null.
	 */
	ListviewAdapter adapter;
	/**
	 * One list for both tasks: onPreExecute clears it, doInBackground appends to it, and
	 * onPostExecute hands the same list object to the adapter.
	 */
	ArrayList<DataItem> arrayItems = new ArrayList<DataItem>();
	ProgressDialog dialog;
	ListView listview;
	Context context;
	/**
	 * Set only by run, from AppSettings, and appended as client_id both to the JSON request and to
	 * every stream URL stored in an item; runFMAOnly leaves it as an earlier run set it.
	 */
	String query, cloudId = "";
	/**
	 * Boxed values compared with == true, which unboxes them, so a null throws
	 * NullPointerException when it is checked. Only run sets them, so loadMusic relies on run
	 * having set them first.
	 */
	Boolean onStart, cloudEnabled;

	public SearchEngine() {

	}

	public ListviewAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Drops only this reference. The ListView keeps the adapter already set on it, and arrayItems
	 * keeps its rows until the next task's onPreExecute.
	 */
	public void Clearlist() {
		adapter = null;
	}

	/**
	 * With launch true the task always takes the HTML path. Otherwise cloudEnabled true picks the
	 * JSON request and false picks the HTML search. The dialog must exist before execute because
	 * onPreExecute shows it.
	 */
	public void run(Context ctx, ListView listview, String q, Boolean launch,
			Boolean cloudEnabled) {
		this.listview = listview;
		context = ctx;
		query = q;
		onStart = launch;
		this.cloudEnabled = cloudEnabled;
		dialog = new ProgressDialog(context);
		dialog.setMessage("Loading..");
		dialog.setCancelable(false);
		dialog.getWindow().setGravity(Gravity.CENTER);
		// Read on the calling thread before the task starts, so the background requests use the id
		// stored at this moment.
		cloudId = new AppSettings().getCloudID(context);
		new loadMusic().execute();

	}

	/**
	 * The q argument is requested as the full page URL, not encoded into a search query. onStart,
	 * cloudEnabled and cloudId are left as earlier calls set them.
	 */
	public void runFMAOnly(Context ctx, ListView listview, String q) {
		this.listview = listview;
		context = ctx;
		query = q;
		dialog = new ProgressDialog(context);
		dialog.setMessage("Loading..");
		dialog.setCancelable(false);
		dialog.getWindow().setGravity(Gravity.CENTER);
		new loadFMAOnly().execute();
	}

	public class loadFMAOnly extends AsyncTask<Void, Void, Void> {

		@Override
		public Void doInBackground(Void... params) {
			getDataFMA(query);
			return null;
		}

		/**
		 * If the request fails, source stays empty; "".split gives one element, so the loop from 1
		 * adds nothing. For example, a page with three "playtxt" markers splits into four pieces,
		 * and pieces 1 to 3 each yield one row. Items get empty artwork here, unlike the "default"
		 * set by getDataFMD.
		 */
		public void getDataFMA(String getQuery) {
			String source = "";
			try {
				OkHttpClient client = new OkHttpClient();
				client.setConnectTimeout(10000, TimeUnit.MILLISECONDS);
				client.setReadTimeout(10000, TimeUnit.MILLISECONDS);
				Request request = new Request.Builder().url(getQuery).build();
				source = client.newCall(request).execute().body().string();
			} catch (Throwable e) {
			}
			if (source != "Failed") {

				String START = "playtxt";
				String[] SPLIT = source.split(START);

				// Piece 0 is the text before the first marker, so it holds no row and is skipped.
				for (int icount = 1; icount < SPLIT.length; icount++) {

					try {
						String row = SPLIT[icount];
						String tempA1 = row;
						// Start of artist name Reduce strings
						tempA1 = tempA1.substring(tempA1.indexOf("<a href=\""));
						tempA1 = tempA1.substring(0, tempA1.indexOf("</span>"));
						tempA1 = tempA1.substring(tempA1.indexOf("\">"));
						// The slice begins at the quote and bracket that close the link tag, so
						// the quote and '>' are stripped here along with commas, then the text is
						// trimmed.
						String ARTIST = tempA1.substring(0,
								tempA1.indexOf("</a>")).replace(",", "")
								.replace("\",\"", "").replace(",", "")
								.replace("\"", "").replace(">", "").trim();
						// End of artist name reduce strings

						// Start of track name Reduce strings
						tempA1 = row.substring(row.indexOf("</span>"));
						// The title search restarts at the row's first closing span, past the
						// artist block, then narrows to the track span and its link text.
						tempA1 = tempA1
								.substring(tempA1
										.indexOf("<span class=\"ptxt-track\">"));
						tempA1 = tempA1.substring(0, tempA1.indexOf("</span>"));
						tempA1 = tempA1.substring(tempA1.indexOf("<a href="));
						tempA1 = tempA1.substring(tempA1.indexOf("\">"));
						String TITLE = tempA1.substring(0,
								tempA1.indexOf("</a>")).replace("\">", "")
								.trim();
						// End of track name Reduce strings

						// Start of stream_url Reduce strings
						tempA1 = row.substring(row.indexOf("playicn"));
						tempA1 = tempA1.substring(tempA1.indexOf("<a href=\""));
						// The link runs from the href to the next "class" word; dropping the href
						// prefix and every quote leaves the bare URL.
						tempA1 = tempA1.substring(0, tempA1.indexOf("class"));
						String DOWN_URL = tempA1.replace("<a href=\"", "")
								.replace("\"", "").trim();
						// End of stream_url Reduce strings

						arrayItems.add(new DataItem(ARTIST + " - "
								+ TITLE, "", DOWN_URL));
						Log.i("FMA:", ARTIST);

					} catch (Throwable e) {
						// A row missing a tag makes indexOf return -1 and substring throw. This
						// return ends the whole loop, so only rows parsed before it are kept.
						return;
					}
				}
			}

		}

		@Override
		public void onPostExecute(Void result) {
			// Runs on the UI thread after doInBackground, which is why the adapter is built and
			// attached here; every run creates a fresh adapter.
			adapter = new ListviewAdapter(context, arrayItems);
			listview.setAdapter(adapter);

			dialog.dismiss();
			super.onPostExecute(result);
		}

		@Override
		public void onPreExecute() {
			// Clearing before the fetch, on the UI thread, keeps rows from the previous search out
			// of the new result.
			arrayItems.clear();
			dialog.show();
			super.onPreExecute();
		}

	}

	public class loadMusic extends AsyncTask<Void, Void, Void> {

		@Override
		public Void doInBackground(Void... params) {

			if (onStart == true) {
				getDataFMD(query);
			} else {

				if (cloudEnabled == true) {
					try {
						getDataSC(query);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					getDataFMD(query);
				}
			}

			return null;
		}

		/**
		 * A response of 10 characters or fewer, including the empty string left by a failed call,
		 * counts as empty, and the same request is sent once more. A parse error in the first
		 * response is swallowed and keeps the items added before it. On the retry it propagates to
		 * doInBackground, which prints the trace. The search term is URL-encoded with spaces
		 * turned into %20, so "lo fi" becomes "lo%20fi".
		 */
		public void getDataSC(String getQuery) throws JSONException {
			String source = "";
			try {
				OkHttpClient client = new OkHttpClient();
				client.setConnectTimeout(10000, TimeUnit.MILLISECONDS);
				client.setReadTimeout(10000, TimeUnit.MILLISECONDS);
				// The term is URL-encoded, spaces as %20. A launch search asks for 15 tracks and any
				// other search asks for 200.
				Request request = new Request.Builder()
						.url("http://api.soundcloud.com/tracks.json?client_id="
								+ cloudId
								+ "&q="
								+ URLEncoder.encode(getQuery, "UTF-8").replace("+", "%20")
								+ (onStart == true ? "&limit=15"
										: "&limit=200")).build();
				source = client.newCall(request).execute().body().string();
			} catch (Throwable e) {

			}
			if (source.length() > 10) {

				// JSON Parsing
				try {
					JSONArray jArr = new JSONArray(source);
					for (int i = 0; i < jArr.length(); i++) {
						JSONObject jsonObj = jArr.getJSONObject(i);
						String title = jsonObj.getString("title");
						String stream_url = jsonObj.getString("stream_url");
						String duration = jsonObj.getString("duration");
						String artwork_url = "";
						// These items store "default" as their artwork URL instead of reading
						// artwork_url.
						if (onStart == true) {
							artwork_url = "default";
						} else {
							artwork_url = jsonObj.getString("artwork_url");
						}
						arrayItems.add(new DataItem(title, artwork_url,
								stream_url + "?client_id=" + cloudId, duration));
					}
				} catch (JSONException e) {
				}

			} else {

				// Retry once when the first response was empty
				try {
					OkHttpClient client = new OkHttpClient();
					client.setConnectTimeout(10000, TimeUnit.MILLISECONDS);
					client.setReadTimeout(10000, TimeUnit.MILLISECONDS);
					Request request = new Request.Builder()
							.url("http://api.soundcloud.com/tracks.json?client_id="
									+ cloudId
									+ "&q="
									+ URLEncoder.encode(getQuery, "UTF-8").replace("+", "%20")
									+ (onStart == true ? "&limit=15"
											: "&limit=200")).build();
					source = client.newCall(request).execute().body().string();
				} catch (Throwable e) {

				}

				// JSON Parsing SC

				JSONArray jArr = new JSONArray(source);
				// If the retry also fails, source still holds the short first response; parsing it
				// fails and the exception leaves this method before any item is added.
				for (int i = 0; i < jArr.length(); i++) {
					JSONObject jsonObj = jArr.getJSONObject(i);
					String title = jsonObj.getString("title");
					String stream_url = jsonObj.getString("stream_url");
					String duration = jsonObj.getString("duration");
					Log.e("duration", "getDataSC: Duration ===> "+duration );
					String artwork_url = "";
					if (onStart == true) {
						artwork_url = "default";
					} else {
						artwork_url = jsonObj.getString("artwork_url");
					}

					arrayItems.add(new DataItem(title, artwork_url,
							stream_url + "?client_id=" + cloudId, duration));
				}

			}
		}

		/**
		 * Same row cutting as getDataFMA, but on a search page built from the encoded term, and
		 * every item gets "default" as artwork. URLEncoder writes a space as "+", so "lo fi" is
		 * sent as "lo+fi".
		 */
		public void getDataFMD(String getQuery) {
			String source = "";
			try {
				OkHttpClient client = new OkHttpClient();
				client.setConnectTimeout(10000, TimeUnit.MILLISECONDS);
				client.setReadTimeout(10000, TimeUnit.MILLISECONDS);
				// The term is URL-encoded, spaces as "+" for this query string.
				Request request = new Request.Builder()
						.url("http://freemusicarchive.org/search/?quicksearch="
								+ URLEncoder.encode(getQuery, "UTF-8")).build();
				source = client.newCall(request).execute().body().string();
			} catch (Throwable e) {

			}
			if (source != "Failed") {

				String START = "playtxt";
				String[] SPLIT = source.split(START);

				for (int icount = 1; icount < SPLIT.length; icount++) {

					try {

						String row = SPLIT[icount];
						String tempA1 = row;
						// Start of artist name Reduce strings
						tempA1 = tempA1.substring(tempA1.indexOf("<a href=\""));
						tempA1 = tempA1.substring(0, tempA1.indexOf("</span>"));
						tempA1 = tempA1.substring(tempA1.indexOf("\">"));
						String ARTIST = tempA1.substring(0,
								tempA1.indexOf("</a>")).replace(",", "")
								.replace("\",\"", "").replace(",", "")
								.replace("\"", "").replace(">", "").trim();
						// End of artist name reduce strings

						// Start of track name Reduce strings
						tempA1 = row.substring(row.indexOf("</span>"));
						tempA1 = tempA1
								.substring(tempA1
										.indexOf("<span class=\"ptxt-track\">"));
						tempA1 = tempA1.substring(0, tempA1.indexOf("</span>"));
						tempA1 = tempA1.substring(tempA1.indexOf("<a href="));
						tempA1 = tempA1.substring(tempA1.indexOf("\">"));
						String TITLE = tempA1.substring(0,
								tempA1.indexOf("</a>")).replace("\">", "")
								.trim();
						// End of track name Reduce strings

						// Start of stream_url Reduce strings
						tempA1 = row.substring(row.indexOf("playicn"));
						tempA1 = tempA1.substring(tempA1.indexOf("<a href=\""));
						tempA1 = tempA1.substring(0, tempA1.indexOf("class"));
						String DOWN_URL = tempA1.replace("<a href=\"", "")
								.replace("\"", "").trim();
						// End of stream_url Reduce strings

						arrayItems.add(new DataItem(ARTIST + " - "
								+ TITLE, "default", DOWN_URL));
					} catch (Throwable e) {
						// Ends all parsing at the first malformed row; rows added before it stay
						// in arrayItems.
						return;
					}
				}
			}

		}

		@Override
		public void onPostExecute(Void result) {
			// The task fills the list in the background but touches the ListView only here, on the
			// UI thread.
			adapter = new ListviewAdapter(context, arrayItems);
			listview.setAdapter(adapter);

			dialog.dismiss();
			super.onPostExecute(result);
		}

		@Override
		public void onPreExecute() {
			// Runs before doInBackground, so the background code starts with an empty list.
			arrayItems.clear();
			dialog.show();
			super.onPreExecute();
		}

	}

}
