/*
 * Feeds a grid of items whose icons load through Picasso, with an optional leading header cell for
 * a featured App. The header exists only when appoftheweek is non-null. It then takes position 0,
 * uses view type 0 and the supplied header view, and shifts every item index down by one.
 * layoutType picks the caption under each icon: 1 shows a view count, 2 shows a like count, and
 * other values leave the caption as laid out. Taps report the item's index in the list, and
 * onDataChanged swaps the list and rebinds every cell.
 */
package com.garvinix.template.views.list;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvinix.template.R;
import com.garvinix.template.domain.app.App;
import com.garvinix.template.domain.item.Item;
import com.garvinix.template.utils.AppUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final OnItemClickListener listener;
    private List<Item> items;
    private App appoftheweek;
    private int layoutType;
    private View header;

    public ImageAdapter(View header, App appoftheweek, List<Item> items, int layoutType, OnItemClickListener listener) {
        this.header = header;
        this.appoftheweek = appoftheweek;
        this.items = items;
        this.layoutType = layoutType;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // With a header and 10 items the grid has 11 cells.
        return hasHeader() ? items.size() + 1 : items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView iconTextView;
        public TextView textView;
        public LinearLayout textLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.gridImageview);
            textLayout = itemView.findViewById(R.id.gridTextLayout);
            iconTextView = itemView.findViewById(R.id.gridIconTextview);
            textView = itemView.findViewById(R.id.gridTextview);

            // The icon font is read from assets for every new holder; the null check covers
            // layouts without the icon text view, such as a header.
            Typeface face = Typeface.createFromAsset(itemView.getContext().getAssets(), "Flaticon.ttf");
            if (iconTextView != null) iconTextView.setTypeface(face);
        }

        public void header(App item) {
            imageView.setImageBitmap(null);
            Picasso.get().load(item.icon).into(imageView);
        }

        public void bind(int layoutType, Item item) {
            imageView.setImageBitmap(null);
            Picasso.get().load(item.icon).into(imageView);
            // Each case sets a glyph in the icon font loaded in the constructor, together with the
            // matching counter formatted by AppUtils.formatStat.
            switch(layoutType) {
                case 2:
                    textLayout.setVisibility(View.VISIBLE);
                    iconTextView.setText("\uf108");
                    textView.setText(AppUtils.formatStat(item.stats.likes));
                    break;
                case 1:
                    textLayout.setVisibility(View.VISIBLE);
                    iconTextView.setText("\uf106");
                    textView.setText(AppUtils.formatStat(item.stats.views));
                    break;
            }
        }
    }

    @Override
    public ImageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 0) {
            // Every header holder wraps the same supplied view instance instead of an inflated
            // layout.
            return new ViewHolder(header);
        }
        View photoView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_element, parent, false);
        return new ViewHolder(photoView);
    }

    @Override
    public void onBindViewHolder(ImageAdapter.ViewHolder holder, final int position) {

        if(isHeader(position)) {
            holder.header(appoftheweek);
            return;
        }

        // With a header, adapter position 3 reads items.get(2); without one it reads items.get(3).
        int pos = appoftheweek != null ? position-1 : position;
        holder.bind(layoutType, items.get(pos));
        // pos is captured, so the listener receives the list index: with a header, tapping
        // position 1 reports 0.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(pos));
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 makes onCreateViewHolder use the header view; every other position inflates
        // grid_element.
        return isHeader(position) ? 0 : 1;
    }

    public boolean isHeader(int position) {
        // Without a featured app, position 0 is an ordinary item.
        return position == 0 && hasHeader();
    }

    public boolean hasHeader() {
        return appoftheweek != null;
    }

    public void onDataChanged(List<Item> items) {
        this.items = items;
        // Replaces the whole list so that every cell is rebound; the header stays as given to the
        // constructor.
        notifyDataSetChanged();
    }

    public static class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

        private int mItemOffset;

        public ItemOffsetDecoration(int itemOffset) {
            mItemOffset = itemOffset;
        }

        public ItemOffsetDecoration(@NonNull Context context, @DimenRes int itemOffsetId) {
            this(context.getResources().getDimensionPixelSize(itemOffsetId));
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Equal padding on every side makes the gap between neighbours twice the offset.
            outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);
        }
    }
}
