/*
 * Runs a photo editor screen. onCreate loads a base image from the app's private files into a
 * PhotoEditorView, then builds one button per ToolType and a horizontal grid of camera, gallery
 * and asset templates. Tool buttons drive the PhotoEditor, while grid taps and activity results
 * only replace the base image through showImage, which ignores null bitmaps. Saving renders the
 * edited view to a bitmap and inserts it into the MediaStore once the storage permission is
 * granted.
 */
package com.garvinix.template.views.editor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garvinix.template.R;
import com.garvinix.template.views.editor.base.BaseEditorActivity;
import com.garvinix.template.views.editor.tools.ToolType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ja.burhanrashid52.photoeditor.PhotoEditor;
import ja.burhanrashid52.photoeditor.PhotoEditorView;
import ja.burhanrashid52.photoeditor.PhotoFilter;

/**
 * Edits the image saved under the "extra_bitmap" file name with the tools of ToolType; the grid
 * below swaps the base image for a camera photo, a gallery image or a template.
 */
public class EditImageActivity extends BaseEditorActivity {

    /**
     * These request codes let onActivityResult tell a camera result from a gallery one.
     */
    private static final int CAMERA_REQUEST = 1;
    private static final int GALLERY_REQUEST = 2;

    private PhotoEditorView photoEditorView;
    private PhotoEditor photoEditor;
    /**
     * File names under assets/templates, sorted; grid positions index into this list.
     */
    private List<String> templates = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        makeFullScreen();
        setContentView(R.layout.activity_edit_image);
        photoEditorView = findViewById(R.id.photoEditorView);
        photoEditor = new PhotoEditor.Builder(this, photoEditorView).build();
        // A missing extra, or a file that can't be read or decoded, gives null, and then no base
        // image is set here.
        showImage(openImage(getIntent().getStringExtra("extra_bitmap")));
        configureTools();
        configureTemplates();
        findViewById(R.id.buttonSave).setOnClickListener(view -> {
            // Saving starts here only when requestPermission returns true; a later grant reaches
            // isPermissionGranted, which saves then.
            if (requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) saveImage();
        });
        Map<String, String> labels = new HashMap<>();
        labels.put("EditorView", "na");
        // Logs a UserNavigation event labelled EditorView when the screen opens.
        trackEvent("UserNavigation", labels);
    }

    private Bitmap openImage(String name) {
        if (name == null) return null;
        try (InputStream in = openFileInput(name)) {
            // decodeStream returns null for data it can't decode, and showImage ignores that null.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    private void showImage(Bitmap bitmap) {
        if (bitmap == null) return;
        // Clearing first removes text, emoji and drawings placed on the previous image, so they
        // don't carry over to the new one.
        photoEditor.clearAllViews();
        photoEditorView.getSource().setImageBitmap(bitmap);
    }

    private void configureTools() {
        LinearLayout tools = findViewById(R.id.tools);
        String[] names = getResources().getStringArray(R.array.editor_tools);
        for (ToolType tool : ToolType.values()) {
            TextView button = new TextView(this);
            // Labels are taken by ordinal, so editor_tools must hold one label per ToolType in
            // declaration order; a shorter array throws here.
            button.setText(names[tool.ordinal()]);
            button.setTextColor(Color.WHITE);
            button.setGravity(Gravity.CENTER);
            button.setOnClickListener(view -> onToolSelected(tool));
            // Width 0 with weight 1 gives every tool button an equal share of the row.
            tools.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
    }

    private void onToolSelected(ToolType tool) {
        switch (tool) {
            case BRUSH:
                photoEditor.setBrushDrawingMode(true);
                break;
            case TEXT:
                // The dialog's input callback adds the typed text to the image in white.
                new MaterialDialog.Builder(this)
                        .title(R.string.editor_add_text)
                        .input(null, null, (dialog, input) -> photoEditor.addText(input.toString(), Color.WHITE))
                        .show();
                break;
            case ERASER:
                photoEditor.brushEraser();
                break;
            case FILTER:
                List<String> filters = new ArrayList<>();
                // Items are listed in PhotoFilter.values() order, so the clicked index which maps
                // back to the same filter.
                for (PhotoFilter filter : PhotoFilter.values()) filters.add(filter.name());
                new MaterialDialog.Builder(this)
                        .title(R.string.editor_filter)
                        .items(filters)
                        .itemsCallback((dialog, view, which, text) -> photoEditor.setFilterEffect(PhotoFilter.values()[which]))
                        .show();
                break;
            case EMOJI:
                // The emoji strings come from editor_emojis, and the clicked text is added as is.
                new MaterialDialog.Builder(this)
                        .title(R.string.editor_emoji)
                        .items(R.array.editor_emojis)
                        .itemsCallback((dialog, view, which, text) -> photoEditor.addEmoji(text.toString()))
                        .show();
                break;
        }
    }

    private void configureTemplates() {
        try {
            // If the asset folder can't be listed, the list stays empty.
            templates.addAll(Arrays.asList(getAssets().list("templates")));
        } catch (IOException e) {}
        // Sorted, so the camera and gallery images come first, where ImageAdapter expects them.
        Collections.sort(templates);
        RecyclerView grid = findViewById(R.id.grid);
        grid.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        grid.addItemDecoration(new ImageAdapter.ItemOffsetDecoration(this, R.dimen.item_offset));
        // Labels for the two fixed entries, camera first and then gallery.
        List<String> texts = Arrays.asList(getString(R.string.editor_camera), getString(R.string.editor_gallery));
        grid.setAdapter(new ImageAdapter(texts, templates, new ImageAdapter.OnImageClickListener() {
            @Override
            public void onCameraClick() {
                // ACTION_IMAGE_CAPTURE without an output URI returns a small preview bitmap in the
                // "data" extra, which onActivityResult reads.
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST);
            }

            @Override
            public void onGalleryClick() {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), GALLERY_REQUEST);
            }

            @Override
            public void onImageClick(int position) {
                // position indexes templates directly; an asset that fails to open or decode
                // leaves the current image in place.
                try (InputStream in = getAssets().open("templates/" + templates.get(position))) {
                    showImage(BitmapFactory.decodeStream(in));
                } catch (IOException e) {}
            }
        }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without data changes nothing.
        if (resultCode != Activity.RESULT_OK || data == null) return;
        if (requestCode == CAMERA_REQUEST && data.getExtras() != null) {
            showImage((Bitmap) data.getExtras().get("data"));
        } else if (requestCode == GALLERY_REQUEST && data.getData() != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                showImage(BitmapFactory.decodeStream(in));
            } catch (IOException e) {}
        }
    }

    @Override
    public void isPermissionGranted(boolean isGranted, String permission) {
        // A denied permission does nothing, so no save happens.
        if (isGranted) saveImage();
    }

    private void saveImage() {
        // The loading indicator stays until the render callback runs.
        showLoading(getString(R.string.editor_saving));
        photoEditor.saveAsBitmap(bitmap -> {
            hideLoading();
            // The image is titled with the current time as text. insertImage returns null when the
            // insert fails, and that null selects the failure message.
            String uri = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap,
                    Calendar.getInstance().getTime().toString(), null);
            showSnackbar(getString(uri != null ? R.string.editor_saved : R.string.editor_save_failed));
        });
    }
}
