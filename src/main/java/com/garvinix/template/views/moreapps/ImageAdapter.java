/*
 * Adapts a list of apps to grid cells, each inflated from grid_element and showing the app's icon
 * loaded by Picasso. Each bind also attaches a click handler that hands the cell's position to the
 * listener.
 */
package com.garvinix.template.views.moreapps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvinix.template.R;
import com.garvinix.template.domain.app.App;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Grid of other apps, each cell its app's icon; a tap reports the position.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final OnItemClickListener listener;
    /**
     * Must be non-null, because getItemCount reads its size directly.
     */
    private List<App> apps;

    public ImageAdapter(List<App> apps, OnItemClickListener listener) {
        this.apps = apps;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.gridImageview);
        }
    }

    @Override
    public ImageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View appView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_element, parent, false);
        return new ViewHolder(appView);
    }

    @Override
    public void onBindViewHolder(ImageAdapter.ViewHolder holder, final int position) {
        // Clearing first stops a recycled cell from showing the previous app's icon while the new
        // one loads.
        holder.imageView.setImageBitmap(null);
        Picasso.get().load(apps.get(position).icon).into(holder.imageView);
        // The position is captured at bind time, so it is the position as of the last bind of this
        // cell.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(position));
    }

    /**
     * Reuses the list package's spacing decoration under this adapter's name, passing the context
     * and dimension resource straight through.
     */
    public static class ItemOffsetDecoration extends com.garvinix.template.views.list.ImageAdapter.ItemOffsetDecoration {

        public ItemOffsetDecoration(@NonNull Context context, @DimenRes int itemOffsetId) {
            super(context, itemOffsetId);
        }
    }
}
