/*
 * Shows a swipeable pager of items and offers like, share, download, wallpaper and edit actions on
 * the visible one. Intent extras give the starting position, the list source and optionally the
 * tapped item's id; configureModel passes the source to a DetailViewModel and observes its items,
 * view-error and image-error LiveData. Each items update sorts the list, locates the tapped item
 * again and rebuilds the pager, and each page shown records a view and refreshes the like icon and
 * stats. Share and download wait for storage permission, with action remembering which one asked,
 * and opening the editor arms an interstitial ad for the return.
 */
package com.garvinix.template.views.detail;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garvinix.template.R;
import com.garvinix.template.domain.item.Item;
import com.garvinix.template.utils.AppUtils;
import com.garvinix.template.utils.ImageUtils;
import com.garvinix.template.views.BaseActivity;
import com.garvinix.template.views.editor.EditImageActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.snackbar.Snackbar;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailActivity extends BaseActivity {

    /**
     * Starts empty, so the size checks in the button handlers make every tap a no-op before the
     * first list arrives.
     */
    private List<Item> items = Collections.emptyList();

    /**
     * Source tab from the intent extra; it is passed to the view model and used as the sort key,
     * and LIKED_SOURCE marks the user's liked list.
     */
    private int sortBy;
    /**
     * Index of the item on screen: set from the extra, corrected by id when items arrive and
     * updated on page changes; every action reads items at this index.
     */
    private int itemPosition;
    private InterstitialAd interstitialAd;

    private static final int SHARE_REQUEST_CODE = 52;
    /**
     * Remembers which click asked for permission (1 share, 2 download, 0 none yet) so
     * onRequestPermissionsResult can finish that action.
     */
    private int action = 0;

    private DetailViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_detail);

        Map<String, String> labels = new HashMap<>();
        labels.put("DetailView", "na");
        trackEvent("UserNavigation", labels);
    }

    /**
     * Set when the editor opens; onResume shows the interstitial only if the ad has loaded and
     * clears the flag only then, so a not-yet-loaded ad is tried again on later resumes.
     */
    boolean needToShowInterstitial;

    @Override
    public void onResume() {
        super.onResume();
        // interstitialAd is created in configureView during onCreate, which always runs before the
        // first onResume.
        if (needToShowInterstitial && interstitialAd.isLoaded()) {
            interstitialAd.show();
            needToShowInterstitial = false;
        }
    }

    @Override
    public void configureView() {
        // The default action bar is hidden; the layout's own icon buttons, set up next, take its
        // place.
        getSupportActionBar().hide();
        configureActionBar();
        configureTextViews();
        configureAds();
    }

    @Override
    public void configureModel() {
        Bundle bundleExtra = getIntent().getExtras();
        // Missing keys read as 0, so without them the first item and source 0 are used.
        itemPosition = bundleExtra.getInt("extra_item_position");
        sortBy = bundleExtra.getInt("extra_tab");
        // The view model gets the source value, which decides whether it publishes the liked list
        // or the app list.
        viewModel = new DetailViewModel(this, getString(R.string.app_uniq), sortBy);
        viewModel.getItemsList().observe(this, itemList -> {
            if(itemList != null) {
                // Sorted here with the same key, so positions follow sortBy even for the liked
                // list, which the view model posts unsorted.
                items = AppUtils.sortItems(sortBy, itemList);
                // The tapped item's id finds it even when the counts changed its place since.
                String itemId = getIntent().getStringExtra("extra_item_id");
                // Example: the extra says position 3, but the item with that id now sorts at index
                // 1; the loop sets itemPosition to 1. With no id extra the passed position stands.
                for (int i = 0; itemId != null && i < items.size(); i++) {
                    if (itemId.equals(items.get(i)._id)) itemPosition = i;
                }
            }
            // Runs for a null list too, in which case the current items are shown again.
            showItems();
        });
        viewModel.getViewError().observe(this, value -> {
            // The view model posts false before every fetch, so only a true value raises the retry
            // bar.
            if(value) {
                showError();
            }
        });
        viewModel.getBitmapError().observe(this, value -> {
            if(value) {
                showErrorToast();
            }
        });
        // Observers are attached before the fetch starts, so none of its posted values is missed.
        viewModel.onViewStart();
    }

    private void updateView() {
        // Called for the first page when the pager is built and again on every page change, so
        // each shown item gets a view recorded.
        viewModel.addView(items.get(itemPosition));
        configureLikeIconButton(false);
        configureStats();
    }

    private void showItems() {
        configureAdapter();
    }

    private void showError() {
        hideSpinner();
        // Stays until the user taps retry; retry shows the spinner again, and configureAdapter
        // hides it once a list long enough for itemPosition arrives.
        Snackbar.make(findViewById(R.id.activity_detail), getString(R.string.error_fetching_data), Snackbar.LENGTH_INDEFINITE)
                .setActionTextColor(getResources().getColor(R.color.colorAccent))
                .setAction(getString(R.string.action_retry_fetching_data), view -> {
                    showSpinner();
                    viewModel.userRequestsRetry();
                }).show();
    }

    private void showErrorToast() {
        showMessageInScreen(getString(R.string.toast_error_image_action));
    }

    private void configureAdapter() {
        // With no items, or fewer than the passed position, the spinner stays up and no pager is
        // built.
        if (items.size() <= itemPosition) {
            return;
        }
        updateView();
        hideSpinner();

        // The adapter holds this list, so each items update builds a new adapter over the new
        // list.
        ImageAdapter adapter = new ImageAdapter(getSupportFragmentManager(), items);
        ViewPager viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(adapter);

        // selects item clicked
        viewPager.setCurrentItem(itemPosition);

        // listens for change in image
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Keeps itemPosition in step with the pager, so every button acts on the visible
                // item.
                itemPosition = position;
                updateView();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void configureActionBar() {

        final DetailActivity activity = this;

        // The icon buttons render characters from this font asset as their glyphs.
        Typeface flatIcon=Typeface.createFromAsset(getAssets(), "Flaticon.ttf");
        TextView likeIconButton=findViewById(R.id.likeIconButton);
        TextView shareIconButton=findViewById(R.id.shareIconButton);
        TextView downloadIconButton=findViewById(R.id.downloadIconButton);
        TextView wallpaperIconButton=findViewById(R.id.setwallpaperIconButton);
        TextView editPhotoIconButton=findViewById(R.id.editPhotoIconButton);
        likeIconButton.setTypeface(flatIcon);
        shareIconButton.setTypeface(flatIcon);
        downloadIconButton.setTypeface(flatIcon);
        wallpaperIconButton.setTypeface(flatIcon);
        editPhotoIconButton.setTypeface(flatIcon);

        likeIconButton.setOnClickListener(view -> {
            // The same guard opens every button: before items arrive, or if the position lies past
            // them, the tap does nothing.
            if (items.size() <= itemPosition) {
                return;
            }
            // On the liked list a like tap changes that list, so the result is set to OK for the
            // caller.
            if(sortBy == DetailViewModel.LIKED_SOURCE) {
                setResult(Activity.RESULT_OK, new Intent());
            }
            // addLike toggles the like; the icon refreshes afterwards and shows the toast only if
            // the item ended up liked.
            viewModel.addLike(items.get(itemPosition));
            configureLikeIconButton(true);
        });

        shareIconButton.setOnClickListener(view -> {
            if (items.size() <= itemPosition) {
                return;
            }
            Map<String, String> labels = new HashMap<>();
            action = 1;
            // Without permission this only starts the request, and the share runs later from
            // onRequestPermissionsResult through action 1; the event is logged in either case.
            if (requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                shareImage();
            }
            labels.put("share post", "na");
            trackEvent("Post interactions", labels);
        });

        downloadIconButton.setOnClickListener(view -> {
            if (items.size() <= itemPosition) {
                return;
            }
            Map<String, String> labels = new HashMap<>();
            action = 2;
            if (requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                downloadImage();
            }
            labels.put("download", "na");
            trackEvent("Post interactions", labels);

        });

        wallpaperIconButton.setOnClickListener(view -> {
            if (items.size() <= itemPosition) {
                return;
            }
            Map<String, String> labels = new HashMap<>();
            // The wallpaper is set and the event logged only on the positive button; failures come
            // back later through the image-error LiveData.
            new MaterialDialog.Builder(activity)
                    .title(R.string.dialog_set_wallpaper_title)
                    .content(R.string.dialog_set_wallpaper_message)
                    .positiveText(R.string.dialog_positive_button)
                    .onPositive((dialog, which) -> {
                        // itemPosition is read when the button is pressed, not when the dialog
                        // opened.
                        viewModel.setPhotoAsWallpaper(items.get(itemPosition).icon);
                        showMessageInScreen(getString(R.string.toast_set_wallpaper));
                        labels.put("set as wall paper", "na");
                        trackEvent("Post interactions", labels);
                    })
                    .negativeText(R.string.dialog_negative_button)
                    .onNegative((dialog, which) -> dialog.dismiss())
                    .show();
        });

        editPhotoIconButton.setOnClickListener(view -> {

            if (items.size() <= itemPosition) {
                return;
            }

            // Loads the full bitmap and writes it to a named file; the editor gets only that name
            // as the extra, not the bitmap.
            ImageUtils.urlImage(items.get(itemPosition).icon, new ImageUtils.OnBitmapListener() {

                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    String tempFile = "editor_image";
                    ImageUtils.outputImage(activity, bitmap, tempFile);
                    // Set before the editor starts, so the onResume on return may show the
                    // interstitial.
                    needToShowInterstitial = true;
                    Intent intent = new Intent(activity, EditImageActivity.class);
                    intent.putExtra("extra_bitmap", tempFile);
                    startActivity(intent);
                    Map<String, String> labels = new HashMap<>();
                    labels.put("detail editor open", "na");
                    trackEvent("Editor", labels);
                }
                @Override
                public void onBitmapFailed() {
                    activity.showMessageInScreen(activity.getString(R.string.toast_error_image_action));
                }
            });
        });
    }

    private void configureAds() {
        AdView adView = findViewById(R.id.adView);
        // The banner listener counts loaded banners, while the interstitial listener below counts
        // opened ads.
        adView.loadAd(getAdBuilder());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Map<String, String> labels = new HashMap<>();
                labels.put("Ad Format", "Banner");
                trackEvent("Ad views", labels);
            }
        });

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                Map<String, String> labels = new HashMap<>();
                labels.put("Ad Format", "Interstitial Detail Editor");
                trackEvent("Ad views", labels);
            }
        });
        interstitialAd.loadAd(getAdBuilder());
    }

    private void configureTextViews() {
        Typeface flatIcon=Typeface.createFromAsset(getAssets(), "Flaticon.ttf");
        TextView viewsIconTextView=findViewById(R.id.viewsIconStatsTextview);
        TextView likesIconTextView=findViewById(R.id.likesIconStatsTextview);
        viewsIconTextView.setTypeface(flatIcon);
        likesIconTextView.setTypeface(flatIcon);
    }

    /**
     * showToast is true only from the like button, so paging never shows the toast.
     */
    private void configureLikeIconButton(boolean showToast) {
        TextView likeIconButton=findViewById(R.id.likeIconButton);
        // The liked state comes from the view model's in-memory list, which the liked-items fetch
        // fills and addLike edits.
        if(viewModel.itemIsLikedByUser(items.get(itemPosition))) {
            likeIconButton.setText("\uf110");
            if(showToast) {
                showMessageInScreen(getString(R.string.toast_like_photo));
            }
        } else {
            likeIconButton.setText("\uf108");
        }
    }

    private void shareImage() {
        viewModel.sharePhoto(items.get(itemPosition).icon);
    }

    private void downloadImage() {
        viewModel.downloadPhoto(items.get(itemPosition).icon);
        // The toast shows at once, before the image loads; a failure arrives later through the
        // image-error LiveData.
        showMessageInScreen(getString(R.string.toast_save_photo));
    }

    private void hideSpinner() {
        ProgressBar spinner = findViewById(R.id.loading);
        spinner.setVisibility(View.GONE);
    }

    private void showSpinner() {
        ProgressBar spinner = findViewById(R.id.loading);
        spinner.setVisibility(View.VISIBLE);
    }

    private void configureStats() {
        TextView viewsTextView=findViewById(R.id.viewsStatsTextview);
        TextView likesTextView=findViewById(R.id.likesStatsTextview);

        Item currentItem = items.get(itemPosition);
        // Items without stats hide the whole stats bar; items with stats show it again.
        LinearLayout statsBar = findViewById(R.id.statsbar);
        // Example: on an item with stats the bar shows; paging to one with null stats hides it;
        // paging back shows it again.
        if (currentItem.stats == null) {
            statsBar.setVisibility(View.GONE);
            return;
        }
        statsBar.setVisibility(View.VISIBLE);
        viewsTextView.setText(AppUtils.formatStat(currentItem.stats.views));
        likesTextView.setText(AppUtils.formatStat(currentItem.stats.likes));

    }

    private boolean requestPermission(String permission) {
        // Returns whether permission is held now; if not, it starts the system request and returns
        // false, so callers act only on true.
        boolean isGranted = ContextCompat.checkSelfPermission(this, permission) ==
                PackageManager.PERMISSION_GRANTED;
        if (!isGranted) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{permission},
                    SHARE_REQUEST_CODE);
        }
        return isGranted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // An empty result array, as from a cancelled request, is ignored; only the first result is
        // read because one permission is requested at a time.
        if (grantResults.length > 0 && requestCode == SHARE_REQUEST_CODE) {
            boolean permissionWasGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            isPermissionGranted(permissionWasGranted);
        }
    }

    private void isPermissionGranted(boolean isGranted) {
        if(isGranted) {
            // Action 0, or any other value, does nothing.
            switch (action) {
                case 1:
                    shareImage();
                    break;
                case 2:
                    downloadImage();
                    break;
            }
        }
    }

}
