/*
 * Looks up a country off the main thread and reports through TaskResponse whether it is in the
 * listed EEA set. onPostExecute calls ok(true) for a member, and ko for any other country or when
 * the context is gone.
 */
package com.garvinix.template.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Decides on a background thread whether the user is in the EEA, from the SIM's country, else the
 * network's, else the locale's: ok when in the EEA, ko otherwise.
 */
public class CheckEEAUserTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Thirty two-letter ISO country codes in upper case, which is why the lookup upper-cases
     * before comparing.
     */
    private static final List<String> EEA_COUNTRIES = Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
            "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE",
            "IS", "LI", "NO");

    private WeakReference<Context> contextRef;
    private TaskResponse response;

    public CheckEEAUserTask(Context context, TaskResponse response) {
        contextRef = new WeakReference<>(context);
        this.response = response;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Context context = contextRef.get();
        // A collected context gives false, so the caller gets ko.
        if (context == null) return false;
        String country = null;
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            country = telephony.getSimCountryIso();
            if (TextUtils.isEmpty(country)) country = telephony.getNetworkCountryIso();
        }
        // Locale.getCountry can be empty; that matches no code and so gives ko.
        if (TextUtils.isEmpty(country)) country = Locale.getDefault().getCountry();
        // Locale.US keeps the case mapping independent of the device language, so a SIM value like
        // "de" becomes "DE".
        return EEA_COUNTRIES.contains(country.toUpperCase(Locale.US));
    }

    @Override
    protected void onPostExecute(Boolean inEEA) {
        if (response != null) {
            if (inEEA) response.ok(true);
            else response.ko();
        }
    }
}
