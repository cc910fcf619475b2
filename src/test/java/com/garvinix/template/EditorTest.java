/*
 * Robolectric tests of the photo editor screen, reached from the detail screen. Every test first
 * calls openFromDetail, which stores the started EditImageActivity in editor. photoWidth, screen
 * and cell all read that field, so they only work after that call. The tests drive the text and
 * emoji tools, the cells of the editor's grid and the save button. They judge the result by the
 * width of the bitmap the editor shows and by how many images AppHost.gallery holds.
 */
package com.garvinix.template;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.garvinix.template.views.detail.DetailActivity;
import com.garvinix.template.views.editor.EditImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import ja.burhanrashid52.photoeditor.PhotoEditorView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The photo editor. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Null until openFromDetail runs; each test builds its own editor.
     */
    private EditImageActivity editor;

    @Before
    public void setUp() {
        AppHost.start();
    }

    private void openFromDetail() {
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, new Intent(context, DetailActivity.class)
                .putExtra("extra_tab", 1).putExtra("extra_item_position", 1)).setup().get();
        ViewPager pager = detail.findViewById(R.id.pager);
        // The pager's adapter is set only after the looper has run on, so the test idles until it
        // exists before pressing the edit button.
        AppHost.idleUntil(() -> pager.getAdapter() != null);
        detail.findViewById(R.id.editPhotoIconButton).performClick();
        // peek leaves the intent queued, so getNextStartedActivity on the next line still finds it
        // and consumes it.
        AppHost.idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        // The editor receives exactly the intent, with its extras, that the detail screen built.
        editor = Robolectric.buildActivity(EditImageActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
    }

    private int photoWidth() {
        PhotoEditorView view = editor.findViewById(R.id.photoEditorView);
        // The cast assumes the source view holds a BitmapDrawable. The tests use the width as a
        // sign of which image is loaded: 180 for the detail image, 256 for template 2.
        return ((BitmapDrawable) view.getSource().getDrawable()).getBitmap().getWidth();
    }

    private View screen() {
        return editor.getWindow().getDecorView();
    }

    private View cell(int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, which
        // would throw here; the tests use only positions 0 to 2.
        return ((RecyclerView) editor.findViewById(R.id.grid)).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void editOpensTheShownImageWhereToolsAddToItATemplateReplacesItAndSaveStoresIt() {
        openFromDetail();
        assertEquals(180, photoWidth());

        AppHost.findText(screen(), "Text").performClick();
        // The text tool opens a MaterialDialog with an input, and its positive button adds what
        // was typed.
        MaterialDialog text = (MaterialDialog) ShadowDialog.getLatestDialog();
        text.getInputEditText().setText("Hello");
        text.getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.findText(screen(), "Emoji").performClick();
        MaterialDialog emoji = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Idling lets the emoji dialog's list lay out, since position 0 has no view holder before
        // that.
        AppHost.idleFor(100);
        emoji.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.performClick();
        AppHost.idleFor(100);
        // Both additions must now be found somewhere in the window's views.
        assertNotNull(AppHost.findText(screen(), "Hello"));
        assertNotNull(AppHost.findText(screen(), "😀"));

        // Cell 2 is a template that replaces the photo, which the width change from 180 to 256
        // shows.
        cell(2).performClick();
        assertEquals(256, photoWidth());

        // With the permission granted in advance, save goes ahead without asking; the last test
        // covers the missing permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        editor.findViewById(R.id.buttonSave).performClick();
        // Saving finishes after the click returns, so the test waits for the saved message before
        // counting images.
        AppHost.idleUntil(() -> AppHost.findText(screen(), context.getString(R.string.editor_saved)) != null);
        assertEquals(1, AppHost.gallery.images.size());
    }

    @Test
    public void cameraAndGalleryCellsAskForAnImageWhoseResultReplacesThePhoto() {
        openFromDetail();
        ShadowActivity shadow = shadowOf(editor);
        cell(0).performClick();
        // Cell 0 must start an image capture for a result. The reply below mimics a camera that
        // returns a 50×60 bitmap in the data extra.
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadow.receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(50, 60, Bitmap.Config.ARGB_8888)));
        assertEquals(50, photoWidth());

        cell(1).performClick();
        Intent gallery = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        // insertImage stores a 40×30 bitmap in Robolectric's media store and returns its content
        // URI, which the gallery reply carries as data. A width of 40 then proves that image was
        // loaded.
        String picked = MediaStore.Images.Media.insertImage(context.getContentResolver(),
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), "picked", null);
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse(picked)));
        assertEquals(40, photoWidth());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aCellReboundFromATextCellToATemplateShowsNoText() {
        openFromDetail();
        RecyclerView grid = editor.findViewById(R.id.grid);
        RecyclerView.Adapter adapter = grid.getAdapter();
        // A holder created for view type 0 is bound first to position 0 and then to position 2,
        // mimicking a recycled cell. The text view shown for position 0 must be hidden after the
        // template binding.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, 0);
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 2);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.gridTextview).getVisibility());
    }

    @Test
    public void saveWithoutStoragePermissionAsksAndADenialSavesNothing() {
        openFromDetail();
        // No permission was granted here, so the click must request it instead of saving.
        editor.findViewById(R.id.buttonSave).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(editor).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // The denial is delivered by calling the activity's result callback directly, as the
        // system would.
        editor.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // Half a second gives any save started after the denial time to happen before the gallery
        // is checked.
        AppHost.idleFor(500);
        assertTrue(AppHost.gallery.images.isEmpty());
    }
}
