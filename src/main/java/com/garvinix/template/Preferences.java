/*
 * Wraps the private SharedPreferences file named preferences with typed getters and setters for
 * the app's flags and the rating visit counter; each setter writes through apply. Defaults matter:
 * first-time-opened and show-consent-popup read true on a fresh install, while the other flags
 * read false and the visit count reads 0.
 */
package com.garvinix.template;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings.
 */
public class Preferences {

    /**
     * These key strings are what is stored on disk; renaming one loses the value saved under the
     * old key.
     */
    private static final String APP_STATUS = "app_status";
    private static final String USER_AGREE_CONSENT = "user_agree_consent";
    private static final String APP_FIRST_TIME_OPENED = "app_first_time_opened";
    private static final String SHOW_CONSENT_POPUP = "show_consent_popup";
    private static final String RATE_ANSWERED = "rate_answered";
    private static final String RATE_VISITS = "rate_visits";

    private SharedPreferences prefs;

    public Preferences(Context context) {
        prefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    /**
     * True once after the app went to the background: reading it clears it, so only the first
     * resume after coming back leads to the splash screen.
     */
    public boolean getAppStatus() {
        boolean wentToBackground = prefs.getBoolean(APP_STATUS, false);
        if (wentToBackground) setAppStatus(false);
        return wentToBackground;
    }

    public void setAppStatus(boolean wentToBackground) {
        // apply updates the in-memory values at once and writes the file in the background, so a
        // following get already sees the new value.
        prefs.edit().putBoolean(APP_STATUS, wentToBackground).apply();
    }

    public boolean getUserAgreeConsent() {
        return prefs.getBoolean(USER_AGREE_CONSENT, false);
    }

    public void setUserAgreeConsent(boolean agree) {
        prefs.edit().putBoolean(USER_AGREE_CONSENT, agree).apply();
    }

    public boolean getAppFirstTimeOpened() {
        return prefs.getBoolean(APP_FIRST_TIME_OPENED, true);
    }

    public void setAppFirstTimeOpened(boolean firstTime) {
        prefs.edit().putBoolean(APP_FIRST_TIME_OPENED, firstTime).apply();
    }

    public boolean getShowConsentPopupToUser() {
        return prefs.getBoolean(SHOW_CONSENT_POPUP, true);
    }

    public void setShowConsentPopupToUser(boolean show) {
        prefs.edit().putBoolean(SHOW_CONSENT_POPUP, show).apply();
    }

    public boolean getRateAnswered() {
        return prefs.getBoolean(RATE_ANSWERED, false);
    }

    public void setRateAnswered(boolean answered) {
        prefs.edit().putBoolean(RATE_ANSWERED, answered).apply();
    }

    public int getRateVisits() {
        // RateUtils increments this count on each call until the rating is answered.
        return prefs.getInt(RATE_VISITS, 0);
    }

    public void setRateVisits(int visits) {
        prefs.edit().putInt(RATE_VISITS, visits).apply();
    }
}
