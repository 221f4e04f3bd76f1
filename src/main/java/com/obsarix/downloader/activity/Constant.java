/*
 * Holds fixed shared values: a remote JSON location, a custom-folder switch, a download folder
 * name and an ID string.
 */
package com.obsarix.downloader.activity;

public class Constant {
    public static final String SERVER_JSON = "https://promo-config.example/blueb.json";
    public static final Boolean CUSTOM_DOWNLOAD_FOLDER = false;
    public static final String DOWNLOAD_FOLDER = "Download";
    public static final String FLURRYID = "YOUR_FLURRY_API_KEY";
}
