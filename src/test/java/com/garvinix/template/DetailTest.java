/*
 * Robolectric tests that drive DetailActivity and the liked list against the backend stub set up
 * by AppHost. They check backend stats, liked ids in the local database, started intents, the stub
 * gallery's files and toasts. AppHost.start runs before each test, so the database starts with
 * nothing liked, and background work is waited out with idleUntil or idleFor. Detail is opened
 * either from the intent a tapped home or liked cell started, or from a hand-built intent carrying
 * extra_tab and sometimes extra_item_position. The Config installs WallpaperShadow, whose static
 * bitmap the wallpaper test waits to become non-null.
 */
package com.garvinix.template;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.garvinix.template.domain.RemoteDataSource;
import com.garvinix.template.domain.item.Item;
import com.garvinix.template.domain.item.ItemRepository;
import com.garvinix.template.utils.AppUtils;
import com.garvinix.template.views.MainDrawerActivity;
import com.garvinix.template.views.detail.DetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Detail, like, share, download, wallpaper, liked items. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class)
public class DetailTest {

    /**
     * The application context, used to build intents, read strings and reach the cache directory
     * where the stub gallery writes.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHost.start();
    }

    private DetailActivity open(Intent intent) {
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        ViewPager pager = detail.findViewById(R.id.pager);
        // The pager adapter is set only after the items load in the background, so a non-null
        // adapter means detail is ready.
        AppHost.idleUntil(() -> pager.getAdapter() != null);
        return detail;
    }

    private DetailActivity openSecondMostViewed() {
        // Tab 1 is the most-viewed sort, and position 1 is its second item, item02.
        return open(new Intent(context, DetailActivity.class).putExtra("extra_tab", 1)
                .putExtra("extra_item_position", 1).putExtra("extra_item_id", "item02"));
    }

    private void like(String id, String icon) throws Exception {
        Item item = new Item();
        item._id = id;
        item.icon = icon;
        // Room rejects database calls on the main thread, so the insert goes through inBackground.
        AppHost.inBackground(() -> {
            ItemRepository.addUserItem(context, "template", item);
            return null;
        });
    }

    @Test
    public void detailOpensAtTheTappedItemShowsItsStatsAndRecordsEachShownItem() throws Exception {
        MainDrawerActivity main = AppHost.openHome();
        // Robolectric records the intent the tap starts instead of launching it, and the test
        // reads that intent back below.
        AppHost.tabCell(main, 2, 4).performClick();
        // item06 was level with item08 in likes, and one more puts it ahead before detail sorts.
        RemoteDataSource.service.addItemStat("template", "item06", "likes").execute();
        // Read before detail opens, so the shown count is the value from before detail records
        // this view.
        double views = AppHost.backendItem("item06").stats.views;
        DetailActivity detail = open(shadowOf(main).getNextStartedActivity());

        ViewPager pager = detail.findViewById(R.id.pager);
        // The test expects item06 at index 2 under detail's own sort, and the views text below
        // checks it is that item.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(AppUtils.formatStat(views), ((TextView) detail.findViewById(R.id.viewsStatsTextview)).getText().toString());
        // Showing an item sends one view for it to the backend.
        AppHost.idleUntil(() -> AppHost.backendItem("item06").stats.views == views + 1);
        double next = AppHost.backendItem("item08").stats.views;
        pager.setCurrentItem(3);
        // Swiping to index 3 shows item08 and records a view for it as well.
        AppHost.idleUntil(() -> AppHost.backendItem("item08").stats.views == next + 1);
    }

    @Test
    public void likeStoresTheItemAndSendsALikeAndTappingAgainRemovesIt() {
        double likes = AppHost.backendItem("item02").stats.likes;
        TextView like = openSecondMostViewed().findViewById(R.id.likeIconButton);
        // The button's text is an icon glyph, which the test expects to switch on each tap and
        // switch back on the next.
        assertEquals("\uf108", like.getText().toString());
        like.performClick();
        assertEquals("\uf110", like.getText().toString());
        // Waits for both effects of the like: the local store holds exactly item02 and the backend
        // count rose by one.
        AppHost.idleUntil(() -> AppHost.likedIds().equals(Collections.singletonList("item02"))
                && AppHost.backendItem("item02").stats.likes == likes + 1);

        like.performClick();
        assertEquals("\uf108", like.getText().toString());
        // The second tap is checked only against the local store, not the backend's like count.
        AppHost.idleUntil(() -> AppHost.likedIds().isEmpty());
    }

    @Test
    public void shareAsksForStorageAndOnGrantSharesTheImageSavedInTheGallery() {
        DetailActivity detail = openSecondMostViewed();
        ShadowActivity shadow = shadowOf(detail);
        detail.findViewById(R.id.shareIconButton).performClick();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Takes whatever the click started off the queue, so the null check below sees only what a
        // denial starts.
        shadow.getNextStartedActivity();

        detail.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        AppHost.idleFor(500);
        // After a denial, nothing is started within 500 ms.
        assertNull(shadow.getNextStartedActivity());

        detail.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        AppHost.idleUntil(() -> shadow.peekNextStartedActivity() != null);
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Taken as the first key because the gallery keeps images in insertion order, and this is
        // the only save made.
        Uri saved = AppHost.gallery.images.keySet().iterator().next();
        assertEquals(saved, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void downloadWithStoragePermissionSavesTheImageInTheGalleryAndAFailedSaveShowsTheErrorToast() {
        // Granted in advance, so the tap saves at once without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View download = openSecondMostViewed().findViewById(R.id.downloadIconButton);
        download.performClick();
        // Waits until the image's file both exists in the map and has been written with a
        // non-empty length.
        AppHost.idleUntil(() -> AppHost.gallery.images.size() == 1
                && AppHost.gallery.images.values().iterator().next().length() > 0);

        // The gallery's next file can't be written.
        assertTrue(new File(context.getCacheDir(), "gallery1.jpg").mkdirs());
        // Each insert names its file from the map's size before the put, so the first save is
        // gallery0.jpg and this second one is gallery1.jpg. That name is now a directory, so
        // opening it for writing fails and detail shows the error toast.
        download.performClick();
        String error = context.getString(R.string.toast_error_image_action);
        AppHost.idleUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void wallpaperIsSetOnConfirmAndAFailedImageShowsTheErrorToast() throws Exception {
        // The field is static and outlives earlier tests, so it is reset before waiting for a new
        // bitmap.
        WallpaperShadow.bitmap = null;
        openSecondMostViewed().findViewById(R.id.setwallpaperIconButton).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.idleUntil(() -> WallpaperShadow.bitmap != null);

        // The icon points at port 1, where nothing answers, so loading this item's image fails.
        like("gone", "http://127.0.0.1:1/gone.png");
        // Source 4 is the liked source, which now holds only the unreachable item.
        DetailActivity detail = open(new Intent(context, DetailActivity.class).putExtra("extra_tab", 4));
        detail.findViewById(R.id.setwallpaperIconButton).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        String error = context.getString(R.string.toast_error_image_action);
        AppHost.idleUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void likedItemsOpenInDetailWhereUnlikingKeepsThePagerAndReloadsTheList() throws Exception {
        like("item02", AppHost.backendItem("item02").icon);
        like("item05", AppHost.backendItem("item05").icon);
        MainDrawerActivity main = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        AppHost.pick(main, R.id.nav_liked);
        AppHost.idleUntil(() -> AppHost.home(main).getView() != null);
        RecyclerView grid = AppHost.home(main).getView().findViewById(R.id.grid);
        // The two stored likes should show as two cells.
        AppHost.idleUntil(() -> grid.getChildCount() == 2);

        grid.getChildAt(0).performClick();
        // The liked screen starts detail for a result, which Robolectric records.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(4, request.getIntExtra("extra_tab", -1));
        DetailActivity detail = open(request);
        // Unliking in detail sets RESULT_OK right away, which is the signal the liked screen
        // reloads on.
        detail.findViewById(R.id.likeIconButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        ((ViewPager) detail.findViewById(R.id.pager)).setCurrentItem(1);
        AppHost.idleUntil(() -> AppHost.likedIds().equals(Collections.singletonList("item02")));

        // Robolectric does not return the result by itself, so it is fed into the liked screen's
        // onActivityResult here.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent());
        AppHost.idleUntil(() -> grid.getAdapter().getItemCount() == 1);
    }

    @Test
    public void anEmptyLikedListShowsNoCellsAndItsDetailIgnoresTaps() throws Exception {
        MainDrawerActivity main = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        AppHost.pick(main, R.id.nav_liked);
        // There is nothing to wait for in an empty list, so a fixed time is run instead.
        AppHost.idleFor(1000);
        Fragment liked = AppHost.home(main);
        assertEquals(0, ((RecyclerView) liked.getView().findViewById(R.id.grid)).getAdapter().getItemCount());

        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
                new Intent(context, DetailActivity.class).putExtra("extra_tab", 4)).setup().get();
        AppHost.idleFor(1000);
        for (int id : Arrays.asList(R.id.likeIconButton, R.id.shareIconButton, R.id.downloadIconButton, R.id.setwallpaperIconButton)) {
            detail.findViewById(id).performClick();
        }
        // RESULT_CANCELED is the default result, so it shows the like tap set nothing.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(detail).getResultCode());
        // No dialog means the wallpaper tap did not reach its confirm step.
        assertNull(ShadowDialog.getLatestDialog());

        // A list shorter than the passed position builds no pager either.
        like("item02", AppHost.backendItem("item02").icon);
        // One liked item with position 1 is one past the end of the list.
        DetailActivity past = Robolectric.buildActivity(DetailActivity.class, new Intent(context, DetailActivity.class)
                .putExtra("extra_tab", 4).putExtra("extra_item_position", 1)).setup().get();
        AppHost.idleFor(1000);
        // Detail builds no pager adapter for the out-of-range position.
        assertNull(((ViewPager) past.findViewById(R.id.pager)).getAdapter());
    }
}
