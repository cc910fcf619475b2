/*
 * Keeps a visit counter in Preferences and shows a three-button rating dialog when the count
 * reaches a multiple of ASK_EVERY_VISITS.
 */
package com.garvinix.template.util;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garvinix.template.Preferences;
import com.garvinix.template.R;
import com.garvinix.template.utils.AppUtils;

/**
 * Asks the user to rate the app on every fifth visit of a screen that calls it, until the user
 * rates it or says never.
 */
public class RateUtils {

    private static final int ASK_EVERY_VISITS = 5;

    public static void show(Fragment fragment) {
        Context context = fragment.getContext();
        Preferences prefs = new Preferences(context);
        if (prefs.getRateAnswered()) return;
        // The count is saved before the check, so every call counts: a stored 4 becomes 5, 5 % 5
        // is 0 and the dialog shows, while 6 to 9 return early.
        int visits = prefs.getRateVisits() + 1;
        prefs.setRateVisits(visits);
        if (visits % ASK_EVERY_VISITS != 0) return;
        new MaterialDialog.Builder(context)
                .title(R.string.dialog_rate_title)
                .content(R.string.dialog_rate_message)
                .positiveText(R.string.dialog_rate_now)
                .onPositive((dialog, which) -> {
                    // Rate and never both set the answered flag, which ends all later counting.
                    // Later only closes the dialog, so the next ask comes at visit 10.
                    prefs.setRateAnswered(true);
                    AppUtils.rateApp(context);
                })
                .neutralText(R.string.dialog_rate_never)
                .onNeutral((dialog, which) -> prefs.setRateAnswered(true))
                .negativeText(R.string.dialog_rate_later)
                .show();
    }
}
