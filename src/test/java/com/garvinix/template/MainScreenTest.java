/*
 * Robolectric tests of the main drawer screen, its home tabs, the more apps screen, the rate
 * prompt, ad requests and two AppUtils helpers. The main field is set by openMain or
 * AppHost.openHome. shown asks AppHost.home for the fragment main currently shows. started clicks
 * a view and takes the next activity main started, so it only sees launches from main's own views.
 * Failure cases build the screen inside AppHost.backendDown and retry after that call returns.
 */
package com.garvinix.template;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.garvinix.template.domain.item.Item;
import com.garvinix.template.domain.item.Social;
import com.garvinix.template.util.RateUtils;
import com.garvinix.template.utils.AppUtils;
import com.garvinix.template.views.MainDrawerActivity;
import com.garvinix.template.views.detail.DetailActivity;
import com.garvinix.template.views.liked.LikedFragment;
import com.garvinix.template.views.list.ListFragment;
import com.garvinix.template.views.moreapps.MoreAppsActivity;
import com.garvinix.template.views.moreapps.MoreAppsFragment;
import com.garvinix.template.views.settings.SettingsFragment;
import com.google.ads.mediation.admob.AdMobAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home list, more apps, main screen navigation, rate prompt, ads. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set in each test; shown and started read it.
     */
    private MainDrawerActivity main;

    @Before
    public void setUp() {
        AppHost.start();
    }

    private Fragment shown() {
        return AppHost.home(main);
    }

    private void openMain() {
        main = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
    }

    private Intent started(View cell) {
        cell.performClick();
        // getNextStartedActivity consumes the intent, so each call sees only what was started
        // since the last call, or null if the click started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void homeTabsEachShowTheirOrderAndATapOpensThatItem() {
        main = AppHost.openHome();
        // Expected id of the second item in each tab: item07 in tab 0, item02 in tab 1 and item03
        // in tab 2. The three tabs therefore order the same items differently.
        String[] secondItem = {"item07", "item02", "item03"};
        for (int tab = 0; tab < 3; tab++) {
            // Cell 2 holds the second item because cell 0 of a tab is a header that opens a store
            // link, as checked below. That is why the expected position extra is 1, not 2.
            Intent detail = started(AppHost.tabCell(main, tab, 2));
            assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals(secondItem[tab], detail.getStringExtra("extra_item_id"));
            assertEquals(1, detail.getIntExtra("extra_item_position", -1));
            assertEquals(tab, detail.getIntExtra("extra_tab", -1));
        }
        // The first item of tab 1 shows a stat as 25.3M, the format formatStat gives for
        // 25,300,000.
        assertTrue(AppHost.visibleTexts(AppHost.tabCell(main, 1, 1)).contains("25.3M"));

        Intent header = started(AppHost.tabCell(main, 1, 0));
        assertEquals("https://play.google.com/store/apps/details?id=com.example.sunsets", header.getDataString());
        Intent moreApps = started(shown().getView().findViewById(R.id.layoutMoreApps));
        assertEquals(MoreAppsActivity.class.getName(), moreApps.getComponent().getClassName());
    }

    @Test
    public void failedFetchesShowTheSnackbarAndRetryFetchesAgain() {
        String error = context.getString(R.string.error_fetching_data);
        // openMain runs inside backendDown, and the error snackbar must appear. Its Retry is
        // pressed after backendDown has returned and must then load the home screen.
        AppHost.backendDown(this::openMain);
        AppHost.idleUntil(() -> AppHost.findText(main.getWindow().getDecorView(), error) != null);
        AppHost.findText(main.getWindow().getDecorView(), "Retry").performClick();
        // Three child fragments, one per home tab, mark a successful load.
        AppHost.idleUntil(() -> shown().getChildFragmentManager().getFragments().size() == 3);

        // A one-element array lets the lambda hand the built activity out, since a lambda can't
        // assign a local variable.
        MoreAppsActivity[] moreApps = new MoreAppsActivity[1];
        AppHost.backendDown(() -> moreApps[0] = Robolectric.buildActivity(MoreAppsActivity.class).setup().get());
        View screen = moreApps[0].getWindow().getDecorView();
        AppHost.idleUntil(() -> AppHost.findText(screen, error) != null);
        AppHost.findText(screen, "Retry").performClick();
        RecyclerView grid = moreApps[0].findViewById(R.id.grid);
        AppHost.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3);
    }

    @Test
    public void theDrawerSwitchesScreensWithTheirTitlesAndBackClosesItFirst() {
        openMain();
        // The three arrays run in parallel: drawer item i must show screens[i] with the title
        // titles[i]. Ending on nav_home leaves the list screen shown.
        int[] items = {R.id.nav_moreapps, R.id.nav_liked, R.id.nav_settings, R.id.nav_home};
        List<Class<?>> screens = Arrays.asList(MoreAppsFragment.class, LikedFragment.class, SettingsFragment.class, ListFragment.class);
        String[] titles = {"More apps", "Liked photos", "Settings", "Wallpapers"};
        for (int i = 0; i < items.length; i++) {
            AppHost.pick(main, items[i]);
            // Idling lets the fragment switch commit before shown() is read.
            AppHost.idleFor(100);
            assertTrue(screens.get(i).isInstance(shown()));
            assertEquals(titles[i], main.getTitle().toString());
        }

        DrawerLayout drawer = main.findViewById(R.id.drawer);
        // Opening without animation makes the drawer open at once, so the back press meets an open
        // drawer.
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        AppHost.idleUntil(() -> {
            // computeScroll steps the drawer's closing animation on each pass of the wait.
            drawer.computeScroll();
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
        // The activity not finishing proves that back only closed the drawer.
        assertFalse(main.isFinishing());
    }

    @Test
    public void moreAppsListsTheOtherAppsOfItsCategoryAndLanguageAndATapOpensTheLink() {
        MoreAppsActivity activity = Robolectric.buildActivity(MoreAppsActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.grid);
        AppHost.idleUntil(() -> grid.getChildCount() == 3);
        assertEquals("More apps", activity.getTitle().toString());
        grid.getChildAt(1).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The second cell opens its app's store page with ACTION_VIEW.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.oceans", open.getDataString());
    }

    @Test
    public void theRatePromptAsksEveryFifthVisitUntilAnswered() {
        MoreAppsActivity activity = Robolectric.buildActivity(MoreAppsActivity.class).setup().get();
        Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // The three calls stand for visits 2 to 4 and must show nothing, so the call below is
        // visit 5, the first that shows the prompt.
        for (int visit = 2; visit < 5; visit++) RateUtils.show(screen);
        assertNull(ShadowDialog.getLatestDialog());
        RateUtils.show(screen);
        MaterialDialog rate = (MaterialDialog) ShadowDialog.getLatestDialog();
        rate.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("market://details?id=com.garvinix.template",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // Visits 6 to 10 include visit 10, but after the positive answer none may open a new
        // dialog, so the latest dialog stays the same object.
        for (int visit = 6; visit <= 10; visit++) RateUtils.show(screen);
        assertSame(rate, ShadowDialog.getLatestDialog());
    }

    @Test
    public void adRequestsAskForNonPersonalisedAdsUntilConsent() {
        // Before consent, the request carries npa set to "1" in the AdMobAdapter extras; after
        // consent it carries no such bundle at all.
        assertEquals("1", AppUtils.buildAdRequest(context).getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        new Preferences(context).setUserAgreeConsent(true);
        assertNull(AppUtils.buildAdRequest(context).getNetworkExtrasBundle(AdMobAdapter.class));
    }

    @Test
    public void statsReadAsWholeNumbersThousandsAndMillions() {
        // Fixing the locale keeps the expected strings independent of the machine running the
        // test.
        Locale.setDefault(Locale.US);
        // 9999.4 becomes 9999, so values up to 9999 stay whole numbers with the fraction dropped,
        // while 25300 already reads 25.3K.
        assertEquals("9999", AppUtils.formatStat(9999.4));
        assertEquals("25.3K", AppUtils.formatStat(25300));
        assertEquals("25.3M", AppUtils.formatStat(25300000));
    }

    /**
     * Only the id and the share count are set; the other stats keep the defaults of a new Social.
     */
    private Item item(String id, double shares) {
        Item item = new Item();
        item._id = id;
        item.stats = new Social();
        item.stats.shares = shares;
        return item;
    }

    @Test
    public void sortItemsOrdersByItsKeyWithTiesInDescendingIdOrder() {
        List<Item> items = new ArrayList<>(Arrays.asList(item("a", 9), item("b", 1), item("c", 1)));
        List<String> ids = new ArrayList<>();
        for (Item item : AppUtils.sortItems(3, items)) ids.add(item._id);
        // Key 3 puts a, with 9 shares, first and breaks the tie between b and c (1 share each) by
        // descending id, giving a, c, b.
        assertEquals(Arrays.asList("a", "c", "b"), ids);
        ids.clear();
        for (Item item : AppUtils.sortItems(0, items)) ids.add(item._id);
        // Key 0 yields c, b, a, which is pure descending id, so key 0's values don't separate
        // these three items.
        assertEquals(Arrays.asList("c", "b", "a"), ids);
    }
}
