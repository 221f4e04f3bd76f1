/*
 * Builds and shows a modal promotion dialog from the promo title, message, link and button labels
 * stored through AppSettings. Tapping the positive button opens the stored link in whatever app
 * handles a view intent; the negative button only closes the dialog.
 */
package com.obsarix.downloader.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.obsarix.downloader.R;

public class CrossPromotion {

    public static void showPromotion(final Context context) {

        // Any exception from reading settings or building and showing the dialog is swallowed, so
        // a failed promotion never reaches the caller.
        try {
            // show promo dialog.
            final String promoTitle = new AppSettings().getPromoTitle(context);
            String promoURL = new AppSettings().getPromoURL(context);
            final String promoYes = new AppSettings().getPromoYes(context);
            final String promoNo = new AppSettings().getPromoNo(context);
            String promoMessage = new AppSettings().getPromoMessage(context);

            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(promoTitle);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setMessage(promoMessage);
            builder.setPositiveButton(promoYes, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    try {
                        // Uri.parse does not validate the link; a link that no app can handle ends
                        // in the catch below.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(promoURL)));
                    } catch (final ActivityNotFoundException e) {
                        // No app can open the URL: the dialog just closes.
                    }
                }
            });
            builder.setNegativeButton(promoNo, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                }
            });
            // Not cancelable, so back or an outside tap cannot dismiss it; one of the two buttons
            // must be pressed.
            builder.setCancelable(false);
            builder.show();
        } catch (Exception ignored) {

        }
    }


}
