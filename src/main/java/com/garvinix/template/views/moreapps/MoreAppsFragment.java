/*
 * Shows a grid of other apps with a banner ad and opens an app's store link when its cell is
 * tapped. configureModel builds the view model from string resources, observes its app list and
 * error flag, and starts the fetch. Each app-list emission rebuilds the grid, which also hides the
 * loading spinner. An error shows a snackbar whose retry action shows the spinner and fetches
 * again. Navigation, ad loads and taps are each reported through trackEvent.
 */
package com.garvinix.template.views.moreapps;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvinix.template.R;
import com.garvinix.template.domain.app.App;
import com.garvinix.template.util.RateUtils;
import com.garvinix.template.views.BaseFragment;
import com.garvinix.template.views.SupportFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreAppsFragment extends BaseFragment implements SupportFragment {

    private MoreAppsViewModel viewModel;
    /**
     * Starts empty and is only ever replaced by non-null lists, so the adapter and click handler
     * never see null.
     */
    private List<App> apps = Collections.emptyList();

    public static MoreAppsFragment newInstance() {
        return new MoreAppsFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Map<String, String> eventValues = new HashMap<>();
        eventValues.put("FreeAppsView", "na");
        trackEvent("UserNavigation", eventValues);

        return inflater.inflate(R.layout.fragment_moreapps, container, false);
    }

    @Override
    protected void configureModel() {
        viewModel = new MoreAppsViewModel(getContext(),
                getString(R.string.app_uniq), getString(R.string.app_category),
                getString(R.string.app_language));

        viewModel.getMoreAppsList().observe(this, apps -> {
            // A null list keeps the current apps, yet showMoreApps still runs and rebuilds the
            // grid.
            if (apps != null) {
                MoreAppsFragment.this.apps = apps;
            }
            showMoreApps();
        });

        viewModel.getError().observe(this, error -> {
            if (error) {
                showError();
            }
        });

        viewModel.onViewStart();
    }

    @Override
    protected void configureView(View view) {
        configureRateDialog();
        configureAds(view);
    }

    @Override
    protected String getTitle() {
        // getString needs an attached context and throws otherwise, so a detached fragment reports
        // an empty title.
        if (getContext() == null) {
            return "";
        }

        return getString(R.string.fragment_moreapps);
    }
    
    private void configureAds(View view) {
        AdView adView = view.findViewById(R.id.adView);
        adView.loadAd(getAdBuilder());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Map<String, String> trackingEvents = new HashMap<>();
                trackingEvents.put("Ad Format", "Banner");
                trackEvent("Ad views", trackingEvents);
            }
        });
    }

    private void configureRateDialog() {
        RateUtils.show(this);
    }

    private void configureGrid(View view) {
        hideSpinner();

        RecyclerView grid = view.findViewById(R.id.grid);
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);

        grid.setHasFixedSize(true);
        grid.setLayoutManager(manager);
        grid.addItemDecoration(new ImageAdapter.ItemOffsetDecoration(
                getContext(), R.dimen.item_offset));
        grid.setItemAnimator(new DefaultItemAnimator());

        // Each call sets a fresh adapter, so every emission replaces the previous grid contents.
        grid.setAdapter(new ImageAdapter(apps, position -> {
            App app = apps.get(position);
            // Stripping the store details-page prefix leaves the package id, which becomes the
            // event key, with the tapped position as its value; a tap on position 3 logs the
            // string "3". A link without that prefix is logged unchanged.
            String packageId = app.link.replace("https://play.google.com/store/apps/details?id=", "");
            Map<String, String> trackingEvents = new HashMap<>();
            trackingEvents.put(packageId, position + "");
            trackEvent("CrossPromotion::1", trackingEvents);

            startActivity(new Intent(
                    Intent.ACTION_VIEW, Uri.parse(app.link)));
        }));
    }

    private void showMoreApps() {
        configureGrid(getView());
    }

    private void showError() {
        hideSpinner();
        
        // LENGTH_INDEFINITE keeps the message on screen until its action is used or it is
        // dismissed, so retry stays available.
        Snackbar.make(getView(),
                getString(R.string.error_fetching_data), Snackbar.LENGTH_INDEFINITE)
                .setActionTextColor(getResources().getColor(R.color.colorAccent))
            .setAction(getString(R.string.action_retry_fetching_data), view -> {
                showSpinner();
                viewModel.userRequestsRetry();
            }).show();
    }

    private void hideSpinner() {
        // Without a view there is no spinner to update, so the user is sent to the splash screen
        // instead.
        if (getView() == null) {
            goToSplashView();
        } else {
            getView().findViewById(R.id.loading).setVisibility(View.GONE);
        }
    }

    private void showSpinner() {
        if (getView() == null) {
            goToSplashView();
        } else {
            getView().findViewById(R.id.loading).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
