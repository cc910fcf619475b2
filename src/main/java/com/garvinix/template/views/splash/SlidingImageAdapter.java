/*
 * Pager adapter that shows one page per image URL, inflating a layout and loading the URL into its
 * ImageView with Picasso. The inflated page view is itself the object returned to the pager, so
 * isViewFromObject compares by equality and destroyItem simply removes that view. The page count
 * follows the list, which is kept as passed in. No page state is saved or restored.
 */
package com.garvinix.template.views.splash;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.garvinix.template.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SlidingImageAdapter extends PagerAdapter {

    private List<String> imageList;
    private LayoutInflater inflater;

    public SlidingImageAdapter(Context context, List<String> imageList) {
        this.imageList = imageList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return imageList.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull final ViewGroup container, final int position) {
        // Inflated without attaching, then added manually below, as PagerAdapter requires the
        // adapter to add its own views.
        final View imageLayout = inflater.inflate(R.layout.adapter_slidindimages, container, false);
        final ImageView imageView = imageLayout.findViewById(R.id.image);

        // Picasso loads asynchronously, so the page appears first and the image fills in once
        // fetched.
        Picasso.get().load(imageList.get(position)).into(imageView);

        container.addView(imageLayout, 0);
        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // True only for the page layout returned by instantiateItem.
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {}

    @Override
    public Parcelable saveState() {
        // Returning null means the pager keeps no adapter state across recreation.
        return null;
    }
}
