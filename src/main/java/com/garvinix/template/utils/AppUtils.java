/*
 * Static helpers shared across the app. Connectivity checks gate the remote calls, with
 * getApiAddress feeding isHostAvailable the API host and port, and sortItems orders items by id
 * and then by a chosen stat. Other helpers build ad requests and log analytics according to stored
 * consent, format stat numbers, toggle push subscription, open store and share screens, show the
 * privacy dialog and animate views.
 */
package com.garvinix.template.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garvinix.template.AppDependencies;
import com.garvinix.template.Preferences;
import com.garvinix.template.R;
import com.garvinix.template.SDK;
import com.garvinix.template.domain.RemoteDataSource;
import com.garvinix.template.domain.item.Item;
import com.garvinix.template.views.BaseActivity;
import com.flurry.android.FlurryAgent;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.onesignal.OneSignal;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class AppUtils {

    public static final String PLAY_APP = "https://play.google.com/store/apps/details?id=%s";
    /**
     * The package id replaces %s, giving a market: link for an installed store app to handle.
     */
    public static final String MARKET_APP = "market://details?id=%s";

    /**
     * True only when an active network reports connected; reaching the API host is checked
     * separately by isHostAvailable.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Opens a plain TCP socket to the API host and port with a one-second connect timeout. It
     * returns false if the name doesn't resolve or the connect fails, and the socket is closed
     * either way. This is network I/O, so it must run off the main thread.
     */
    public static boolean isHostAvailable() {
        String[] str = AppUtils.getApiAddress();
        SocketAddress socketAddress;
        try {
            socketAddress = new InetSocketAddress(InetAddress.getByName(str[0]), Integer.parseInt(str[1]));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        Socket socket = new Socket();
        try {
            socket.connect(socketAddress, 1000);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {}
        }
        return true;
    }

    // Splits the API URL into host and port, defaulting the port to 80
    private static String[] getApiAddress() {
        String[] str = RemoteDataSource.getApiUrl().split("://");
        if(str[1].contains(":")) str = str[1].split(":");
        else {
            str[0] = str[1];
            str[1] = "80";
        }
        return str;
    }

    // sort: 1 = most viewed, 2 = most liked, 3 = most shared, otherwise by id
    public static List<Item> sortItems(int sort, List<Item> list) {
        // The first pass sorts by _id descending, ignoring case. Collections.sort is stable, so
        // the stat sorts below keep that id order among equal counts. Every item needs a non-null
        // _id, and for cases 1 to 3 a non-null stats.
        Collections.sort(list, new Comparator<Item>() {
            @Override public int compare(final Item a, final Item b) {
                return b._id.compareToIgnoreCase(a._id);
            }
        });

        // Example with sort 2: ids "a", "b", "c" with likes 5, 9, 5 first order as c, b, a, then
        // end as b, c, a.
        switch (sort) {
            case 1:
                Collections.sort(list, new Comparator<Item>() {
                    @Override public int compare(final Item a, final Item b) {
                        return Double.compare(b.stats.views, a.stats.views);
                    }
                });
                break;

            case 2:
                Collections.sort(list, new Comparator<Item>() {
                    @Override public int compare(final Item a, final Item b) {
                        return Double.compare(b.stats.likes, a.stats.likes);
                    }
                });
                break;

            case 3:
                Collections.sort(list, new Comparator<Item>() {
                    @Override public int compare(final Item a, final Item b) {
                        return Double.compare(b.stats.shares, a.stats.shares);
                    }
                });
                break;
        }
        return list;
    }

    /**
     * Without stored consent, the extras bundle "npa"="1" asks AdMob for non-personalised ads;
     * with consent a default request is built.
     */
    public static AdRequest buildAdRequest(Context context) {
        if (new Preferences(context).getUserAgreeConsent()) {
            return new AdRequest.Builder().build();
        } else {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            return new AdRequest
                    .Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }
    }

    /**
     * Below 10000 the value is rounded with no decimals, so 9999.6 gives "10000". From 10000 up to
     * 10000000 it is divided by 1000 with one decimal, so 25300 gives "25.3K". String.format uses
     * the default locale, so the decimal separator may be a comma.
     */
    public static String formatStat(double stat) {
        if (stat < 10000) {
            return String.format("%.0f", stat);
        } else if (stat > 10000000000000.0) {
            return String.format("%.1f", stat / 10000000000000.0) + "K";
        } else if (stat > 10000000.0) {
            return String.format("%.1f", stat / 1000000.0) + "M";
        }
        return String.format("%.1f", stat / 1000) + "K";
    }

    public static int getColor(Context context, int res) {
        return context.getResources().getColor(res);
    }

    /**
     * The subscription is toggled in the OneSignal SDK itself; nothing is stored in Preferences
     * here.
     */
    public static void turnOnPushNotifications() {
        OneSignal.setSubscription(true);
    }

    public static void turnOffPushNotifications() {
        OneSignal.setSubscription(false);
    }

    public static boolean isPushNotificationOn() {
        return OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getSubscribed();
    }

    public static Uri getAppPlayStoreLink(String id) {
        return Uri.parse(String.format(MARKET_APP, id));
    }

    public static String getUserId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getPackageId(Context context) {
        return context.getPackageName();
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    public static void shareApp(Context context) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The body string is followed by a blank line and a web store link built from the package
        // name.
        shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.dialog_shareapp_body) + "\n\n" + "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.dialog_shareapp_title)));
    }

    public static void rateApp(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, getAppPlayStoreLink(context.getPackageName())));
    }

    public static void logEvent(Context context, String event, Map<String, String> parameters) {
        // Events are dropped without consent. With consent, the analytics SDK is started first if
        // no Flurry session is active.
        if (new Preferences(context).getUserAgreeConsent()) {
            if (!FlurryAgent.isSessionActive()) AppDependencies.init(context).start(SDK.ANALYTICS);
            FlurryAgent.logEvent(event, parameters);
        }
    }

    public static void showPrivacyPolicy(BaseActivity activity, MaterialDialog.SingleButtonCallback callbackListener, DialogInterface.OnCancelListener cancelListener) {
        // The agree and not-agree buttons share one callback, so it must tell them apart by the
        // DialogAction it receives. Touching outside doesn't dismiss the dialog, but back cancels
        // it and calls cancelListener.
        new MaterialDialog.Builder(activity)
                .title(R.string.dialog_userconsent_title)
                .content(Html.fromHtml("<p>We use device identifiers to personalise content and ads, to provide social media features and to analyse our traffic. We also share such identifiers and other information from your device with our advertising, analytics and push notification partners.<br/><br/>By using this app you agree with our privacy policy."))
                .positiveText(R.string.dialog_privacypolicy_agree).positiveColor(AppUtils.getColor(activity, R.color.pink)).onPositive(callbackListener)
                .neutralText(R.string.dialog_privacypolicy_notagree).neutralColor(AppUtils.getColor(activity, R.color.light_gray)).onNeutral(callbackListener)
                .canceledOnTouchOutside(false).cancelListener(cancelListener)
                .show();
    }

    public static void translateY(float y, View view) {
        // Moves the view to an absolute y over one second. The anticipate-overshoot interpolator
        // with tension 0.75 pulls back slightly first and overshoots the target before settling.
        view.animate().y(y).setInterpolator(new AnticipateOvershootInterpolator(0.75f)).setDuration(1000L).start();
    }

}
