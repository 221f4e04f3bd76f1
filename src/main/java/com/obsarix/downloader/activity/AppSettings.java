/*
 * Stores and reads the app's promotion dialog text, ad and rating switches and cloud state as
 * key–value pairs in the app's default SharedPreferences. Getters fetch the preferences from the
 * passed Context and read a key with a fixed fallback. Setters write and commit synchronously. The
 * cloud flags interact: enabling cloud sets a sticky already-enabled latch, which makes
 * getIsCloudEnabled report true until a force-disable flag is set. CrossPromotion reads the promo
 * values through a fresh instance for each value, so no setting is kept in the object between
 * calls.
 */
package com.obsarix.downloader.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Holds no settings itself; every value lives in preferences, so any instance, old or new, sees
 * the same data.
 */
public class AppSettings {
    /**
     * Overwritten by every getter before use and never read by setters, which use a local
     * reference instead; it only caches the last fetched preferences.
     */
    SharedPreferences preference;
    /**
     * These strings are preference keys, not values; renaming one leaves data stored under the old
     * key unreachable.
     */
    String isCloudEnabledpref = "thirdy_cloudenabled";
    String isCloudOnlypref = "thirdy_cloudonly";
    String cloudidPref = "thirdy_cloudid";
    /**
     * Fallback returned by getCloudID when no cloud ID has been stored.
     */
    String cloudDefault = "";
    String enableAdmob = "thirdy_enableAdmob";
    String hasPromotion = "thirdy_hasPromotion";
    String isRateOnDownloadS = "thirdy_download_rate";
    String isRateOnSearchS = "thirdy_search_rate";
    String manyAds = "thirdy_manyAds";
    String promoURL = "thirdy_promoURL";
    String promoTitle = "thirdy_promoTitle";
    String promoMessage = "thirdy_promoMessage";
    String promoYes = "thirdy_promoYes";
    String promoNo = "thirdy_promoNo";

    /**
     * Returns an empty string when unset; CrossPromotion hands the result straight to Uri.parse.
     */
    public String getPromoURL(final Context context) {
        preference =
                PreferenceManager.getDefaultSharedPreferences(context);
        return preference.getString(promoURL, "");
    }

    /**
     * commit() writes to disk on the calling thread and returns a success flag that is ignored
     * here; every setter follows this same pattern.
     */
    public void setPromoURL(final Context context, final String value) {
        final SharedPreferences preference1 =
                PreferenceManager.getDefaultSharedPreferences(context);

        final SharedPreferences.Editor editor = preference1.edit();
        editor.putString(promoURL, value);
        editor.commit();
    }

    public String getPromoTitle(final Context context) {
        preference =
                PreferenceManager.getDefaultSharedPreferences(context);
        return preference.getString(promoTitle, "");
    }

    public void setPromoTitle(final Context context, final String value) {
        final SharedPreferences preference1 =
                PreferenceManager.getDefaultSharedPreferences(context);

        final SharedPreferences.Editor editor = preference1.edit();
        editor.putString(promoTitle, value);
        editor.commit();
    }

    public String getPromoMessage(final Context context) {
        preference =
                PreferenceManager.getDefaultSharedPreferences(context);
        return preference.getString(promoMessage, "");
    }

    public void setPromoMessage(final Context context, final String value) {
        final SharedPreferences preference1 =
                PreferenceManager.getDefaultSharedPreferences(context);

        final SharedPreferences.Editor editor = preference1.edit();
        editor.putString(promoMessage, value);
        editor.commit();
    }

    /**
     * Unlike the other promo strings, the button labels fall back to "Yes" and "No", so the dialog
     * buttons still have text before any label is stored.
     */
    public String getPromoYes(final Context context) {
        preference =
                PreferenceManager.getDefaultSharedPreferences(context);
        return preference.getString(promoYes, "Yes");
    }

    public void setPromoYes(final Context context, final String value) {
        final SharedPreferences preference1 =
                PreferenceManager.getDefaultSharedPreferences(context);

        final SharedPreferences.Editor editor = preference1.edit();
        editor.putString(promoYes, value);
        editor.commit();
    }

    public String getPromoNo(final Context context) {
        preference =
                PreferenceManager.getDefaultSharedPreferences(context);
        return preference.getString(promoNo, "No");
    }

    public void setPromoNo(final Context context, final String value) {
        final SharedPreferences preference1 =
                PreferenceManager.getDefaultSharedPreferences(context);

        final SharedPreferences.Editor editor = preference1.edit();
        editor.putString(promoNo, value);
        editor.commit();
    }

    // // // // HasPromotion
    public Boolean getHasPromotion(final Context context) {
        // Defaults to false, so no promotion is assumed until a setter stores true.
        preference =
                PreferenceManager.getDefaultSharedPreferences(context);
        return preference.getBoolean(hasPromotion, false);
    }

    /**
     * The Boolean is unboxed by putBoolean, so passing null throws a NullPointerException; the
     * same holds for every Boolean setter here.
     */
    public void setHasPromotion(final Context context, final Boolean value) {
        final SharedPreferences preference1 =
                PreferenceManager.getDefaultSharedPreferences(context);

        final SharedPreferences.Editor editor = preference1.edit();
        editor.putBoolean(hasPromotion, value);
        editor.commit();
    }

    // // // // EnableAdmob
    public Boolean getEnableAdmob(final Context context) {
        preference =
                PreferenceManager.getDefaultSharedPreferences(context);
        // The only boolean here that defaults to true: with nothing stored, ads count as enabled.
        return preference.getBoolean(enableAdmob, true);
    }

    public void setEnableAdmob(final Context context, final Boolean value) {
        final SharedPreferences preference1 =
                PreferenceManager.getDefaultSharedPreferences(context);

        final SharedPreferences.Editor editor = preference1.edit();
        editor.putBoolean(enableAdmob, value);
        editor.commit();
    }

    public String getCloudID(final Context context) {
        preference =
                PreferenceManager.getDefaultSharedPreferences(context);
        return preference.getString(cloudidPref, cloudDefault);
    }

    /**
     * Returns true when the already-enabled latch is set and force-disable is off, ignoring the
     * stored cloud flag; otherwise returns the stored flag. Example: latch true, force false, flag
     * false gives true; latch true, force true, flag false gives false.
     */
    public Boolean getIsCloudEnabled(final Context context) {
        preference =
                PreferenceManager.getDefaultSharedPreferences(context);

        if (getisCloudAlreadyEnabled(context) && !getForceDisable(context)) {
            return true;
        }
        return preference.getBoolean(isCloudEnabledpref, false);
    }

    /**
     * Defaults to false; getRateOnSearch below follows the same rule for its own key.
     */
    public Boolean getRateOnDownload(final Context context) {
        preference =
                PreferenceManager.getDefaultSharedPreferences(context);
        return preference.getBoolean(isRateOnDownloadS, false);
    }

    public void setRateOnDownload(final Context context, final Boolean value) {
        final SharedPreferences preference1 =
                PreferenceManager.getDefaultSharedPreferences(context);

        final SharedPreferences.Editor editor = preference1.edit();
        editor.putBoolean(isRateOnDownloadS, value);
        editor.commit();
    }

    public Boolean getRateOnSearch(final Context context) {
        preference =
                PreferenceManager.getDefaultSharedPreferences(context);
        return preference.getBoolean(isRateOnSearchS, false);
    }

    public void setRateOnSearch(final Context context, final Boolean value) {
        final SharedPreferences preference1 =
                PreferenceManager.getDefaultSharedPreferences(context);

        final SharedPreferences.Editor editor = preference1.edit();
        editor.putBoolean(isRateOnSearchS, value);
        editor.commit();
    }

    public void setIsCloudOnly(final Context context, final Boolean value) {
        final SharedPreferences preference1 =
                PreferenceManager.getDefaultSharedPreferences(context);

        final SharedPreferences.Editor editor = preference1.edit();
        editor.putBoolean(isCloudOnlypref, value);
        editor.commit();
    }

    public void setCloudId(final Context context, final String value) {
        final SharedPreferences preference1 =
                PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = preference1.edit();
        editor.putString(cloudidPref, value);
        editor.commit();
    }

    public void setisCloudAlreadyEnabled(final Context context, final Boolean value) {
        final SharedPreferences preference1 =
                PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = preference1.edit();
        // Uses an inline literal key with a different prefix from the fields above; this setter
        // and its getter must keep the literal identical.
        editor.putBoolean("fmd_alreadyenabled", value);
        editor.commit();
    }

    public Boolean getisCloudAlreadyEnabled(final Context context) {
        preference =
                PreferenceManager.getDefaultSharedPreferences(context);
        return preference.getBoolean("fmd_alreadyenabled", false);
    }

    /**
     * Setting true makes getIsCloudEnabled fall back to the stored flag without clearing the
     * latch; setting it back to false lets the latch win again.
     */
    public void setForceDisable(final Context context, final Boolean value) {
        final SharedPreferences preference1 =
                PreferenceManager.getDefaultSharedPreferences(context);

        final SharedPreferences.Editor editor = preference1.edit();
        editor.putBoolean("fmd_ForceDisable", value);
        editor.commit();
    }

    public Boolean getForceDisable(final Context context) {
        preference =
                PreferenceManager.getDefaultSharedPreferences(context);
        return preference.getBoolean("fmd_ForceDisable", false);
    }

    // // // // // RATE DIALOG
    public void setIsShowRateDialog(final Context context, final Boolean value) {
        final SharedPreferences preference1 =
                PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = preference1.edit();
        editor.putBoolean("fmd_rate_dialog", value);
        editor.commit();
    }

    public Boolean getIsShowRateDialog(final Context context) {
        preference =
                PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false, so the rate dialog stays off until something stores true.
        return preference.getBoolean("fmd_rate_dialog", false);
    }

    // // // /// rate dialog code end

    public void setisCloudEnabled(final Context context, final Boolean value) {
        final SharedPreferences preference1 =
                PreferenceManager.getDefaultSharedPreferences(context);

        final SharedPreferences.Editor editor = preference1.edit();
        editor.putBoolean(isCloudEnabledpref, value);
        editor.commit();
        // Apart from its own setter, the latch is set only here, and only when value is true and
        // force-disable is off; storing false updates the flag but leaves the latch set, so
        // getIsCloudEnabled can still return true. Example: enable, then disable with force off,
        // gives true.
        if (value) {
            if (!getForceDisable(context)) {
                setisCloudAlreadyEnabled(context, true);
            }

        }
    }
}
