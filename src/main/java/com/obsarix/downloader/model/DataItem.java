package com.obsarix.downloader.model;

/**
 * One search result: its "Artist - Title" or track title, artwork, stream URL and duration.
 */
public class DataItem {

	/**
	 * Duration is text; cloud results carry milliseconds, e.g. "233000" for 3:53.
	 */
	public String title, artwork_url, stream_url, duration;

	public DataItem(String title, String artwork_url, String stream_url) {
		// This form leaves duration null, so readers of it must allow for that.
		this(title, artwork_url, stream_url, null);
	}

	public DataItem(String title, String artwork_url, String stream_url,
			String duration) {
		this.title = title;
		this.artwork_url = artwork_url;
		this.stream_url = stream_url;
		this.duration = duration;
	}

}
