/*
 * Shows a grid of template images loaded from the app's asset folder, each cell with an optional
 * caption, and sends cell taps to a listener. The item count comes from the image list alone. The
 * caption list may be shorter, and cells without a caption hide their text view. Taps on positions
 * 0 and 1 go to the camera and gallery callbacks, and every other position goes to the image
 * callback. A nested decoration pads each cell by one fixed pixel offset.
 */
package com.garvinix.template.views.editor;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvinix.template.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

    public interface OnImageClickListener {
        void onCameraClick();
        void onGalleryClick();
        void onImageClick(int position);
    }

    private final OnImageClickListener listener;
    private List<String> texts;
    private List<String> images;

    public ImageAdapter(List<String> texts, List<String> images, OnImageClickListener listener) {
        this.texts = texts;
        this.images = images;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The texts list is not counted here, so it may be shorter than images, and
        // onBindViewHolder fills the gap with null captions.
        return images.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.gridImageview);
            textView = itemView.findViewById(R.id.gridTextview);
        }

        public void bind(String text, String image) {
            // Clearing the bitmap first keeps a recycled cell from showing its previous image
            // while Picasso loads the new one.
            imageView.setImageBitmap(null);
            Picasso.get().load("file:///android_asset/templates/" + image).into(imageView);
            if (text != null) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(text);
            } else {
                // A recycled cell that showed a text hides it.
                textView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public ImageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View photoView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_editor, parent, false);
        return new ViewHolder(photoView);
    }

    @Override
    public void onBindViewHolder(ImageAdapter.ViewHolder holder, final int position) {
        // With 5 images and 3 texts, positions 3 and 4 get a null caption and their text view is
        // hidden.
        String text = position < texts.size() ? texts.get(position) : null;
        holder.bind(text, images.get(position));
        holder.itemView.setOnClickListener(v -> {
            // The first two cells are the camera and gallery entries
            switch(position) {
                case 0:
                    listener.onCameraClick();
                    break;
                case 1:
                    listener.onGalleryClick();
                    break;
                default:
                    // The raw adapter position is passed on, and it also indexes images, because
                    // the camera and gallery cells take images 0 and 1.
                    listener.onImageClick(position);
                    break;
            }

        });
    }

    public static class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

        private int mItemOffset;

        public ItemOffsetDecoration(int itemOffset) {
            mItemOffset = itemOffset;
        }

        public ItemOffsetDecoration(@NonNull Context context, @DimenRes int itemOffsetId) {
            // Converts the dimension resource to whole pixels for the current screen density.
            this(context.getResources().getDimensionPixelSize(itemOffsetId));
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // The same offset on all four sides gives neighbours a gap of twice the offset, so 8
            // px becomes 16 px between cells and 8 px at the outer edge.
            outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);
        }
    }
}
