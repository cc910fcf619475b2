/*
 * Splash screen that shows a random background image, loads an interstitial ad and gates entry
 * behind a consent decision. SplashViewModel posts whether to ask for consent: if so, the consent
 * dialog and the Enter button appear; if not, the ad is polled until it loads and then shown.
 * Closing the ad, or pressing Enter when no ad is ready, opens MainDrawerActivity. A failed ad
 * load stops polling and reveals Enter. Declining consent reveals a WebView with the policy page,
 * and backing out of it runs the consent check again.
 */
package com.garvinix.template.views.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.garvinix.template.R;
import com.garvinix.template.utils.AppUtils;
import com.garvinix.template.views.BaseActivity;
import com.garvinix.template.views.MainDrawerActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends BaseActivity {

    private InterstitialAd interstitialAd;
    /**
     * Set by the ad listener and read by the polling in checkAdIsLoaded to stop retrying.
     */
    private boolean adFailedToLoad;
    private SplashViewModel viewModel;

    @Override
    protected void onCreate(@Nullable Bundle savedState) {
        super.onCreate(savedState, R.layout.activity_splash);
        final Map<String,String> map = new HashMap<>();
        map.put("SplashView", "na");
        trackEvent("UserNavigation", map);
    }

    @Override
    public void configureView() {
        // Assumes the base activity provides a support action bar; otherwise getSupportActionBar
        // returns null.
        getSupportActionBar().hide();
        configureEnterButton();
        // Creates interstitialAd, which the Enter button and checkAdIsLoaded both read, so this
        // must run before either can fire.
        configureAds();
        configureWebView();
    }

    @Override
    public void configureModel() {
        viewModel = new SplashViewModel(this);
        // Runs for each posted value, including repeats after onBackPressed triggers
        // showUserConsent again.
        viewModel.getShowUserConsentPopup().observe(this, (showConsent) -> {
            if(showConsent) {
                showUserConsentPopUp();
                showEnterButton();
            } else {
                checkAdIsLoaded();
            }
        });
        viewModel.getImage().observe(this, (imageUrl) -> showBackgroundImage(imageUrl));
        viewModel.onViewStart();
    }

    private void configureEnterButton() {
        final Button buttonEnter = findViewById(R.id.buttonEnter);
        buttonEnter.setOnClickListener(view -> {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                goToMainActivity();
            }
        });
    }

    private void configureAds() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
        interstitialAd.setAdListener(new AdListener() {
            @Override public void onAdOpened() {
                final Map<String,String> map = new HashMap<>();
                map.put("Ad Format", "Interstitial Splash");
                trackEvent("Ad views", map);
            }
            // Without a loaded ad the Enter button is the only way forward, so it is revealed
            // here.
            @Override public void onAdFailedToLoad(final int errorCode) { adFailedToLoad = true; showEnterButton(); }
            // Leaving the ad is the route to the main screen; the splash activity itself stays in
            // the back stack.
            @Override public void onAdClosed() { goToMainActivity(); }
            @Override public void onAdLoaded() { }
        });
        interstitialAd.loadAd(getAdBuilder());
    }

    private void configureWebView () {
        WebView webView = findViewById(R.id.webview);
        // A plain WebViewClient keeps link navigation inside this WebView rather than handing it
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setDomStorageEnabled(true);
        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        // Loaded up front while the layout is hidden; it is only made visible when the user
        // declines consent.
        webView.loadUrl("https://www.privacy-policy.example");
    }

    @Override
    public void onBackPressed() {
        RelativeLayout webviewLayout = findViewById(R.id.webviewLayout);
        // While the policy page is shown, back hides it and asks the view model again, which posts
        // a new consent value so the dialog can return.
        if (webviewLayout.getVisibility() == View.VISIBLE) {
            webviewLayout.setVisibility(RelativeLayout.INVISIBLE);
            viewModel.showUserConsent();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Re-checks every 1000 ms until the ad reports loaded, then shows it, and stops once the ad
     * failed to load or the screen is destroyed. Closing the ad leads to the main screen.
     */
    private void checkAdIsLoaded() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            // The Handler uses the current thread's looper, the main thread here, so ad calls run
            // on the UI thread.
            new Handler().postDelayed(() -> {
                if (adFailedToLoad || isDestroyed()) {
                    return;
                }
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    checkAdIsLoaded();
                }
            }, 1000);
        }
    }

    private void showBackgroundImage(String imageUrl) {
        final ImageView imageView = findViewById(R.id.imageview);
        // Clears any previous bitmap so the old image isn't left showing while Picasso loads the
        // new URL.
        imageView.setImageBitmap(null);
        Picasso.get().load(imageUrl).into(imageView);
    }

    private void showUserConsentPopUp() {
        AppUtils.showPrivacyPolicy(this, (dialog, action) -> {
            final Map<String,String> map = new HashMap<>();
            // Matches on the action's enum name. Any action other than POSITIVE or NEUTRAL still
            // logs an event with an empty map and dismisses the dialog.
            switch (action.name()) {
                case "POSITIVE":
                    map.put("Action", "Accept");
                    viewModel.userUpdateConsentPreference(true);
                    break;
                case "NEUTRAL":
                    map.put("Action", "Deny");
                    viewModel.userUpdateConsentPreference(false);
                    final RelativeLayout webviewLayout = findViewById(R.id.webviewLayout);
                    // Reveals the policy WebView; onBackPressed hides it again and repeats the
                    // consent check.
                    webviewLayout.setVisibility(RelativeLayout.VISIBLE);
                    break;
            }
            trackEvent("User Consent", map);
            dialog.dismiss();
        }, dialog -> finish());
    }

    private void showEnterButton() {
        final Button enterButton = findViewById(R.id.buttonEnter);
        final ProgressBar loading = findViewById(R.id.loading);
        enterButton.setVisibility(View.VISIBLE);
        // Shifts the progress bar by the screen height plus 100 so it moves out of view as the
        // button appears.
        AppUtils.translateY(AppUtils.getScreenHeight(this) + 100, loading);
    }

    private void goToMainActivity() {
        startActivity(new Intent(SplashActivity.this, MainDrawerActivity.class));
    }

}
