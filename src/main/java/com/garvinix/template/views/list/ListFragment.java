/*
 * Home list screen that loads items and promoted apps through a ListViewModel and, once both have
 * arrived, builds a three-tab pager from them. Each LiveData observer marks its source as fetched,
 * keeps the new list if it is non-null and calls configureTabs, which does nothing until both
 * flags are set. An empty item list shows a retry snackbar instead. An item tap stores the detail
 * extras in detailParams. It then shows a preloaded interstitial, whose close handler opens
 * DetailActivity and loads the next ad, or opens DetailActivity directly if no ad is ready.
 */
package com.garvinix.template.views.list;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.garvinix.template.R;
import com.garvinix.template.domain.app.App;
import com.garvinix.template.domain.item.Item;
import com.garvinix.template.util.RateUtils;
import com.garvinix.template.views.BaseFragment;
import com.garvinix.template.views.SupportFragment;
import com.garvinix.template.views.detail.DetailActivity;
import com.garvinix.template.views.moreapps.MoreAppsActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListFragment extends BaseFragment implements SupportFragment {

    /**
     * Set by the observers in configureModel and never reset, so after both lists have first
     * arrived, each later emission rebuilds the tabs.
     */
    private Boolean appsAlreadyFetched = false;
    private Boolean itemsAlreadyFetched = false;
    private ListViewModel viewModel;
    private InterstitialAd interstitialAd;
    /**
     * Empty until the view model delivers data; a null delivery keeps the previous list.
     */
    private List<Item> items = Collections.emptyList();
    private List<App> apps = Collections.emptyList();
    /**
     * Written on each item tap and read by goToDetailActivity, both directly and after the
     * interstitial closes.
     */
    private Bundle detailParams;

    public ListFragment() {}

    public static ListFragment newInstance() {
        return new ListFragment();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Logs a navigation event each time the view is created.
        Map<String, String> args = new HashMap<>();
        args.put("ListView", "na");
        trackEvent("UserNavigation", args);

        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    protected void configureModel() {
        viewModel = new ListViewModel(getContext(),
                getString(R.string.app_uniq),
                getString(R.string.app_category),
                getString(R.string.app_language));

        // A null emission still counts as fetched, so the tabs can be built with the apps list
        // from before.
        viewModel.getMoreAppsList().observe(this, items -> {
            appsAlreadyFetched = true;
            if (items != null) {
                this.apps = items;
            }
            showMoreApps();
        });

        viewModel.getItemsList().observe(this, items -> {
            itemsAlreadyFetched = true;
            if (items != null) {
                this.items = items;
            }
            showItems();
        });

        viewModel.getError().observe(this, error -> {
            // Only a true error value shows the retry snackbar; false is ignored.
            if (error) {
                showError();
            }
        });

        // Starts loading once all three observers are registered.
        viewModel.onViewStart();
    }

    @Override
    protected void configureView(View view) {
        // configureTabs returns at once unless both lists have already arrived; otherwise the
        // observers build the tabs later.
        configureTabs(view);
        configureAds(view);
        configureRateDialog();
    }

    @Override
    protected String getTitle() {
        // Guards a detached fragment, where getResources would throw.
        if (getContext() == null) return "";
        return getResources().getString(R.string.app_name);
    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves back handling to the host.
        return false;
    }

    private void configureAds(View view) {
        loadBanner(view);
        loadInterstitial();
    }

    private void loadBanner(View view) {
        AdView adView = view.findViewById(R.id.adView);
        adView.loadAd(getAdBuilder());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Map<String, String> args = new HashMap<>();
                args.put("Ad Format", "Banner");
                trackEvent("Ad views", args);
            }
        });
    }

    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(getContext());
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
                Map<String, String> args = new HashMap<>();
                args.put("Ad Format", "Interstitial Home");
                trackEvent("Ad views", args);
            }

            @Override
            public void onAdClosed() {
                // Opens the detail screen with the extras saved on tap, then creates and loads a
                // new interstitial, because one that has been shown cannot be shown again.
                goToDetailActivity();
                loadInterstitial();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        });
        // Loads in the background; isLoaded reports whether it is ready when an item is tapped.
        interstitialAd.loadAd(getAdBuilder());
    }

    private void configureRateDialog() {
        RateUtils.show(this);
    }

    private void configureTabs(View view) {

        // Tabs are built only once both items and apps have arrived
        if (!itemsAlreadyFetched || !appsAlreadyFetched) {
            return;
        }

        hideSpinner();

        ViewPager viewPager = view.findViewById(R.id.pager);
        TabLayout tabLayout = view.findViewById(R.id.tabLayout);
        // The titles are empty because each tab is labelled by an icon set below at index 0, 1 or
        // 2.
        List<String> tabsTitle = Arrays.asList("", "", "");
        PagerAdapter adapter = new PagerAdapter(getChildFragmentManager(), tabsTitle, apps, items,
                new TabFragment.OnItemInTabClickListener() {

                    @Override
                    public void onItemClick(int tab, Item item, int position) {

                        detailParams = new Bundle();
                        detailParams.putString("extra_item_id", item._id);
                        detailParams.putInt("extra_item_position", position);
                        detailParams.putInt("extra_tab", tab);

                        // If the ad is loaded, navigation waits for onAdClosed; otherwise the
                        // detail screen opens at once.
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        } else {
                            goToDetailActivity();
                        }
                    }

                    @Override
                    public void onAppClick(int tab, App app) {
                        // Strips the store URL prefix so the event key is the package id; a link
                        // ending in ?id=a.b.c yields a.b.c.
                        String uniq = app.link.replace("https://play.google.com/store/apps/details?id=", "");
                        Map<String, String> param = new HashMap<>();
                        param.put(uniq, "0");
                        // The event name carries the tab index, so tab 1 gives
                        // CrossPromotion::2::1.
                        trackEvent("CrossPromotion::2::" + tab, param);
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.link)));
                    }

                    @Override
                    public void onMoreAppsClicks(int tab) {
                        trackEvent("CrossPromotion::3::floatingbutton", null);
                        startActivity(new Intent(getContext(), MoreAppsActivity.class));
                    }
                });
        // Tabs are built again on later emissions; the listener added below replaces the last one.
        viewPager.clearOnPageChangeListeners();
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // getTabAt returns null for an index that does not exist, so these three calls need the
        // adapter to supply at least three pages.
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_recent);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_views);
        tabLayout.getTabAt(2).setIcon(R.drawable.ic_likes);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {}

            @Override
            public void onPageScrollStateChanged(int state) {
                // While a swipe is dragging or settling, the pager_loader overlay and the spinner
                // cover the grid; idle reverses both.
                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                    case ViewPager.SCROLL_STATE_SETTLING:
                        hideGrid();
                        showSpinner();
                        break;
                    case ViewPager.SCROLL_STATE_IDLE:
                        showGrid();
                        hideSpinner();
                        break;
                }
            }
        });
        // Opens on the middle tab, index 1, each time the tabs are built.
        viewPager.setCurrentItem(1);
    }

    private void showItems() {

        // An empty list after a fetch counts as an error, and the tabs are not built.
        if (items.size() == 0) {
            showError();
            return;
        }
        // configureTabs returns early unless the apps have arrived as well.
        configureTabs(getView());
    }

    private void showMoreApps() {
        configureTabs(getView());
    }

    private void showError() {
        hideSpinner();
        // LENGTH_INDEFINITE keeps the message up until the retry action is tapped.
        Snackbar.make(getView(), getString(R.string.error_fetching_data), Snackbar.LENGTH_INDEFINITE)
                .setActionTextColor(getResources().getColor(R.color.colorAccent))
                .setAction(getString(R.string.action_retry_fetching_data), view -> {
                    // Retry shows the spinner and asks the view model to fetch again; the results
                    // return through the same observers.
                    showSpinner();
                    viewModel.userRequestsRetry();
                }).show();
    }

    private void hideSpinner() {
        // With no view there is no progress bar to change, so it calls goToSplashView instead; the
        // three helpers below repeat this guard.
        if (getView() == null) {
            goToSplashView();
            return;
        }
        ProgressBar progressBar = getView().findViewById(R.id.loading);
        progressBar.setVisibility(View.GONE);
    }

    private void showSpinner() {
        if (getView() == null) {
            goToSplashView();
            return;
        }
        ProgressBar progressBar = getView().findViewById(R.id.loading);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideGrid() {
        if (getView() == null) {
            goToSplashView();
            return;
        }
        // Showing the pager_loader overlay is what hides the grid; showGrid sets it back to GONE.
        getView().findViewById(R.id.pager_loader).setVisibility(View.VISIBLE);
    }

    private void showGrid() {
        if (getView() == null) {
            goToSplashView();
            return;
        }
        getView().findViewById(R.id.pager_loader).setVisibility(View.GONE);
    }

    private void goToDetailActivity() {
        Intent intent = new Intent(getContext(), DetailActivity.class);
        // detailParams is filled by the tap handler before either path reaches this method.
        intent.putExtras(detailParams);
        startActivity(intent);
    }
}
