/*
 * Splash screen that checks for a network connection, downloads a JSON settings object, saves its
 * fields through AppSettings, then opens MainActivity. When offline it shows a long toast and
 * finishes after five seconds without starting anything else. The download and parsing run in the
 * getSettings AsyncTask, and its onPostExecute moves on to MainActivity one second later whether
 * or not they succeeded. Keys are read and saved one by one in a fixed order. A missing or
 * mistyped key throws JSONException, so settings saved before it stay and every later one keeps
 * its earlier value.
 */
package com.obsarix.downloader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.obsarix.downloader.R;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivityTV extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_activity);
		checkConnection();
	}

	/**
	 * Counts a network that is connected or still connecting as online and returns false when
	 * there is no active network. It does not check that any server answers.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	public void checkConnection() {
		if (isOnline()) {
			new getSettings().execute();
		} else {
			Toast.makeText(
					getApplicationContext(),
					"You are not connected to Internet" + "\n"
							+ "App will Close.\nPlease Restart",
					Toast.LENGTH_LONG).show();

			// The Handler is created on the main thread during onCreate, so finish runs there
			// after 5000 ms, after the toast has had time to show.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					finish();
				}
			}, 5000);

		}
	}

	public class getSettings extends AsyncTask<Void, Void, Void> {
		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public Void doInBackground(Void... params) {
			// Stays null if the request throws, and the null check below then skips parsing
			// entirely.
			String source = null;
			try {
				OkHttpClient client = new OkHttpClient();
				// Up to 120 seconds to connect and 120 more to read, so the splash can stay on
				// screen for minutes before MainActivity opens.
				client.setConnectTimeout(120, TimeUnit.SECONDS);
				client.setReadTimeout(120, TimeUnit.SECONDS);
				Request request = new Request.Builder().url(
						"https://app-config.example/settings.json").build();
				source = client.newCall(request).execute().body().string();
			} catch (Throwable e) {
			}
			// Call Server Json
			if (source != null) {

				// JSON Parsing
				try {
					// Throws JSONException if the body is not a JSON object, which skips every
					// setting below.
					JSONObject jo = new JSONObject(source);
					// Get cloud id
					JSONArray ja = jo.getJSONArray("cloudid");
					// Copied into a plain array so that an index can be picked at random.
					String[] Mp3CloudIds = new String[ja.length()];
					for (int i = 0; i < ja.length(); ++i) {
						Mp3CloudIds[i] = ja.getString(i);
					}
					// An empty array has no id to pick: the stored cloud id stays as it was.
					if (Mp3CloudIds.length > 0) {
						Random r = new Random();
						// Picks an index in [0, length), for example 0, 1 or 2 for three ids.
						int cloudIdIndex = r.nextInt(Mp3CloudIds.length);

						// Set cloudId
						new AppSettings().setCloudId(getApplicationContext(),
								Mp3CloudIds[cloudIdIndex]);
					}

					// Get isCloudOnly
					Boolean Mp3isCloudOnly = jo.getBoolean("cloudonly");

					// Set isCloudOnly
					new AppSettings().setIsCloudOnly(getApplicationContext(),
							Mp3isCloudOnly);
					// getBoolean throws when the key is missing or its value is neither a boolean
					// nor the string "true" or "false", ending all later saves.
					Log.d("SERVER_JSON", "isCloudOnly: " + Mp3isCloudOnly);

					// Get isCloudEnabled
					Boolean Mp3isCloudEnabled = jo.getBoolean("enablecloud");

					// Set isCloudEnabled
					new AppSettings().setisCloudEnabled(
							getApplicationContext(), Mp3isCloudEnabled);
					Log.d("SERVER_JSON", "isCloudEnabled: "
							+ Mp3isCloudEnabled);

					// Get isforceDisableCloud
					Boolean Mp3isforceDisableCloud = jo.getBoolean("forcedisablecloud");

					// Set isforceDisableCloud
					new AppSettings().setForceDisable(
							getApplicationContext(), Mp3isforceDisableCloud);
					Log.d("SERVER_JSON", "isforceDisableCloud: "
							+ Mp3isforceDisableCloud);

					// Get isShowRateDialog
					Boolean Mp3isShowRateDialog = jo.getBoolean("regular_rate");

					// Set isShowRateDialog
					new AppSettings().setIsShowRateDialog(
							getApplicationContext(), Mp3isShowRateDialog);
					Log.d("SERVER_JSON", "regular_rate: " + Mp3isShowRateDialog);

					// Get isShowRateOnDownload
					Boolean Mp3isShowRateOnDownload = jo.getBoolean("rate_on_download");

					// Set isShowRateOnDownload
					new AppSettings().setRateOnDownload(
							getApplicationContext(), Mp3isShowRateOnDownload);
					Log.d("SERVER_JSON", "isShowRateOnDownload: "
							+ Mp3isShowRateOnDownload);

					// Get isShowRateOnSearch
					Boolean Mp3isShowRateOnSearch = jo.getBoolean("rate_on_search");

					// Set isShowRateOnSearch
					new AppSettings().setRateOnSearch(
							getApplicationContext(), Mp3isShowRateOnSearch);
					Log.d("SERVER_JSON", "isShowRateOnSearch: "
							+ Mp3isShowRateOnSearch);

					// Get hasPromo
					Boolean Mp3hasPromo = jo.getBoolean("haspromotion");

					// Set hasPromo
					new AppSettings().setHasPromotion(
							getApplicationContext(), Mp3hasPromo);
					Log.d("SERVER_JSON", "hasPromotionBoolean: " + Mp3hasPromo);

					// Get PromotionURL
					String PromotionURL = jo.getString("promotion_url");

					// Set PromoURL
					new AppSettings().setPromoURL(getApplicationContext(),
							PromotionURL);
					// getString throws when the key is missing, so each promotion key must be
					// present for the keys after it to be stored.
					Log.d("SERVER_JSON", "PromotionURL: " + PromotionURL);

					// Get PromotionTitle
					String PromotionTitle = jo.getString("promotion_title");

					// Set PromoTitle
					new AppSettings().setPromoTitle(getApplicationContext(),
							PromotionTitle);
					Log.d("SERVER_JSON", "PromotionTitle: " + PromotionTitle);

					// Get PromotionMessage
					String PromotionMessage = jo.getString("promotion_message");

					// Set PromoMessage
					new AppSettings().setPromoMessage(getApplicationContext(),
							PromotionMessage);
					Log.d("SERVER_JSON", "PromotionMessage: " + PromotionMessage);

					// Get PromotionYes
					String PromotionYes = jo.getString("promotion_yes");

					// Set PromotionYes
					new AppSettings().setPromoYes(getApplicationContext(),
							PromotionYes);
					Log.d("SERVER_JSON", "PromotionYes: " + PromotionYes);

					// Get PromotionNo
					String PromotionNo = jo.getString("promotion_no");

					// Set PromotionNo
					new AppSettings().setPromoNo(getApplicationContext(),
							PromotionNo);
					Log.d("SERVER_JSON", "PromotionNo: " + PromotionNo);

					// Get isEnableAdmob
					Boolean Mp3isEnableAdmob = jo.getBoolean("enable_admob");

					// Set isEnableAdmob
					new AppSettings().setEnableAdmob(getApplicationContext(),
							Mp3isEnableAdmob);
					Log.d("SERVER_JSON", "isEnableAdmob: " + Mp3isEnableAdmob);

				} catch (JSONException e) {
					// Catches the first failing key only. Nothing after it in the try block runs,
					// and the task still finishes normally.
					e.printStackTrace();
				}

			}

			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			// Waits 1000 ms, then opens MainActivity. Calling finish removes the splash, so
			// pressing back from MainActivity does not return to it.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					startActivity(new Intent(SplashActivityTV.this,
							MainActivity.class));
					finish();
				}
			}, 1000);

			super.onPostExecute(result);
		}

	}

}
