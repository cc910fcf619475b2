/*
 * Settings screen that connects a notification switch, share, rate and privacy-policy rows to a
 * SettingsViewModel and shows a banner ad. The switch is two-way: its checked state comes from the
 * view model's notifications LiveData, and user toggles go back through updateNotifications along
 * with an analytics event. Share and rate are handed straight to the view model. The policy row
 * opens a dialog whose decline button launches the policy page through an ACTION_VIEW intent.
 * Banner loads are reported as "Ad views" events.
 */
package com.garvinix.template.views.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garvinix.template.R;
import com.garvinix.template.views.BaseFragment;
import com.garvinix.template.views.SupportFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;
import java.util.Map;

public class SettingsFragment extends BaseFragment implements SupportFragment {

    /**
     * Page opened by the decline button in showDialog.
     */
    private final String POLICY_WEB = "https://www.privacy-policy.example";

    private SettingsViewModel viewModel;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    /**
     * The view model is built here, so configureOptions listeners reach a null viewModel if a
     * click could arrive before this has run.
     */
    @Override
    protected void configureModel() {
        viewModel = new SettingsViewModel(getContext());
        // Observed with the fragment as lifecycle owner, so updates stop once the fragment is
        // destroyed.
        viewModel.getNotificationsStatus().observe(this, this::configureNotificationsState);
        viewModel.onViewStart();
    }

    @Override
    protected void configureView(View v) {
        configureOptions(v);
        configureAds(v);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    protected String getTitle() {
        // getString needs an attached context, so a detached fragment gets an empty title instead.
        if (getContext() == null) {
            return "";
        }
        return getString(R.string.fragment_settings);
    }

    private void configureAds(View v) {
        final AdView adView = v.findViewById(R.id.adView);
        // The listener is attached after the load request, so it still receives the later
        // onAdLoaded callback because loading is asynchronous.
        adView.loadAd(getAdBuilder());
        adView.setAdListener(new AdListener() {
            @Override public void onAdLoaded() {
                final Map<String,String> adImpressionsMap = new HashMap<>();
                adImpressionsMap.put("Ad Format", "Banner");
                // Fires on every successful banner load, each logged as one "Ad views" event with
                // format Banner.
                trackEvent("Ad views", adImpressionsMap);
            }
        });
    }

    private void configureOptions(View v) {
        Switch toggleNotifications = v.findViewById(R.id.toggleNotifications);
        RelativeLayout buttonShare = v.findViewById(R.id.option_shareapp);
        RelativeLayout buttonRate = v.findViewById(R.id.option_rateapp);
        RelativeLayout buttonPolicy = v.findViewById(R.id.option_policy);
        toggleNotifications.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            viewModel.updateNotifications(isChecked);
            final Map<String,String> map = new HashMap<>();
            // The chosen option is the map key and "na" is a placeholder value: on gives {"daily":
            // "na"}, off gives {"none": "na"}.
            map.put(isChecked ? "daily" : "none", "na");
            trackEvent("Notifications", map);
        });
        buttonShare.setOnClickListener(view -> viewModel.shareApp());
        buttonRate.setOnClickListener(view -> viewModel.rateApp());
        buttonPolicy.setOnClickListener(view -> showDialog());
    }

    /**
     * Called with each notifications value from the view model. setChecked fires the listener from
     * configureOptions when the state actually changes, so a pushed value also reaches
     * updateNotifications and logs a Notifications event.
     */
    private void configureNotificationsState(Boolean enabled) {
        Switch toggleNotifications = getView().findViewById(R.id.toggleNotifications);
        toggleNotifications.setChecked(enabled);
    }

    private void showDialog() {
        new MaterialDialog.Builder(getContext())
                .title(R.string.fragment_policy)
                .content(Html.fromHtml("<p>We use device identifiers to personalise " +
                        "content and ads, to provide social media features and to analyse our " +
                        "traffic. We also share such identifiers and other information from your " +
                        "device with our advertising, analytics and push notification partners." +
                        "<br/><br/>By using this app you agree with our privacy policy."))
                .positiveText(R.string.button_privacypolicy_agree)
                .positiveColor(getResources().getColor(R.color.colorAccent))
                .onPositive((dialog, which) -> {
                    // Accepting only closes the dialog; nothing is stored.
                    dialog.dismiss();
                })
                .negativeText(R.string.button_privacypolicy_notagree)
                .negativeColor(getResources().getColor(R.color.gray))
                .onNegative((dialog, which) -> {
                    dialog.dismiss();
                    // Declining closes the dialog and opens the policy page in whatever app
                    // handles ACTION_VIEW for that URI.
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(POLICY_WEB));
                    startActivity(intent);
                })
                .canceledOnTouchOutside(true)
                .cancelable(true)
                .show();
    }
}
