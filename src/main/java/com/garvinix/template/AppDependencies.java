/*
 * Starts the ad and analytics SDKs on request, each at most once per process, with the application
 * context. start returns the same object so calls chain, as in
 * init(ctx).start(ADS).start(ANALYTICS).
 */
package com.garvinix.template;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.MobileAds;

/**
 * Starts the outside SDKs, each once per process.
 */
public class AppDependencies {

    /**
     * These are static, so the once-only rule spans every AppDependencies instance; each flag is
     * set before its SDK call.
     */
    private static boolean adsStarted;
    private static boolean analyticsStarted;

    private final Context context;

    private AppDependencies(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AppDependencies init(Context context) {
        return new AppDependencies(context);
    }

    public AppDependencies start(SDK sdk) {
        switch (sdk) {
            case ADS:
                if (!adsStarted) {
                    adsStarted = true;
                    MobileAds.initialize(context);
                }
                break;
            case ANALYTICS:
                if (!analyticsStarted) {
                    analyticsStarted = true;
                    new FlurryAgent.Builder().build(context, context.getString(R.string.flurry_key));
                }
                break;
        }
        return this;
    }
}
