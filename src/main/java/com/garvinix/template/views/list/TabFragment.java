/*
 * Shows one sorted tab of items as a two-column grid, with a full-width header for the first app
 * when any apps exist and a sliding button for more apps. newInstance stores the data and the
 * click listener in fields, and onCreateView builds the grid and the button. setAdapter re-sorts
 * the items and reveals the button once the tab is both visible and resumed. Every click is passed
 * to the listener together with the tab's sort key.
 */
package com.garvinix.template.views.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvinix.template.R;
import com.garvinix.template.domain.app.App;
import com.garvinix.template.domain.item.Item;
import com.garvinix.template.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class TabFragment extends Fragment {

    private int sortBy;
    private List<App> apps;
    private List<Item> items;
    private OnItemInTabClickListener listener;
    private RecyclerView grid;

    /**
     * Items must be non-null here, as the copy constructor rejects null; apps is kept as given,
     * and a null apps list makes configureGrid skip building the grid.
     */
    public static final TabFragment newInstance(int sortBy, List<App> apps, List<Item> items,
                                                OnItemInTabClickListener listener) {
        TabFragment f = new TabFragment();
        f.sortBy = sortBy;
        f.apps = apps;
        // Each tab sorts its own copy, so the tabs' orders don't change each other.
        f.items = AppUtils.sortItems(sortBy, new ArrayList<>(items));
        f.listener = listener;
        return f;
    }

    public interface OnItemInTabClickListener {
        void onItemClick(int sortBy, Item item, int position);

        void onMoreAppsClicks(int sortBy);

        void onAppClick(int sortBy, App app);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab, container, false);
        configureGrid(view);
        configureMoreAppsButton(view);

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Refreshes only when the fragment is resumed, so a hint that arrives earlier in the
        // lifecycle does nothing.
        if (isVisibleToUser && isResumed()) {
            setAdapter();
        }
    }

    private void configureGrid(View view) {
        // With either list missing, grid stays null and no adapter is set, which is why setAdapter
        // checks grid first.
        if (apps == null || items == null) {
            return;
        }

        final RelativeLayout moreappsButton = view.findViewById(R.id.layoutMoreApps);

        grid = view.findViewById(R.id.grid);
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // The header occupies position 0 only when there is an app to show. With three
                // apps, position 0 spans both columns and positions 1, 2 and onward take one
                // column each. With no apps, every cell takes one column.
                if (position == 0 && apps.size() > 0) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });

        grid.setHasFixedSize(true);
        grid.setLayoutManager(manager);
        grid.addItemDecoration(
                new ImageAdapter.ItemOffsetDecoration(getContext(), R.dimen.item_offset));
        grid.setItemAnimator(new DefaultItemAnimator());
        grid.addOnScrollListener(new HidingScrollListener() {
            @Override
            public void onHide() {
            }

            @Override
            public void onShow() {
            }

            @Override
            public void onHideBasedOnHeader() {
                // Slides the button off to the right by a full screen width, the same spot
                // configureMoreAppsButton first puts it at.
                moreappsButton.animate()
                        .translationX(AppUtils.getScreenWidth(getActivity()))
                        .setInterpolator(new AccelerateInterpolator(2)).start();
            }

            @Override
            public void onShowBasedOnHeader() {
                moreappsButton.animate()
                        .translationX(0)
                        .setInterpolator(new DecelerateInterpolator(2)).start();
            }
        });

        setGrid();
    }

    private void configureMoreAppsButton(final View view) {
        RelativeLayout button = view.findViewById(R.id.layoutMoreApps);
        // Starts hidden and off screen; setAdapter makes it visible when apps exist, and the
        // scroll listener slides it in and out.
        button.setVisibility(View.GONE);
        button.setOnClickListener(v -> listener.onMoreAppsClicks(sortBy));
        button.setX(AppUtils.getScreenWidth(getActivity()));
    }

    public void setGrid() {
        View.OnClickListener onDailyAppClick =
                view -> listener.onAppClick(sortBy, apps.get(0));

        // The header view is built on every call; when apps is empty the adapter receives null in
        // place of the first app.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.grid_header, grid, false);
        headerView.setOnClickListener(onDailyAppClick);

        grid.setAdapter(new ImageAdapter(headerView,
                apps.size() > 0 ? apps.get(0) : null,
                items, sortBy,
                position -> listener.onItemClick(sortBy, items.get(position), position)));
    }

    public void setAdapter() {
        if (grid != null) {
            if (apps.size() > 0) {
                RelativeLayout button = getView().findViewById(R.id.layoutMoreApps);
                button.setVisibility(View.VISIBLE);
            }

            ((ImageAdapter) grid.getAdapter()).onDataChanged(
                    AppUtils.sortItems(sortBy, items));
        }
    }

    abstract class HidingScrollListener extends RecyclerView.OnScrollListener {
        private int HIDE_THRESHOLD = 0;
        private int scrolledDistance = 0;
        private int scrolledDistanceBasedOnHeader = 0;
        private Boolean controlsVisible = true, controlsVisibleBasedOnHeader = true;

        abstract public void onHide();

        abstract public void onShow();

        abstract public void onHideBasedOnHeader();

        abstract public void onShowBasedOnHeader();

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Two trackers run side by side. Each adds dy only while it moves in the direction
            // that would flip its state, and the flip is checked at the start of the next
            // callback. For example, starting visible, a dy of 10 adds 10; the next callback sees
            // 10 > 0, calls onShow and resets the flag to false and the distance to 0. A later dy
            // of -5 adds -5, and the callback after that calls onHide.
            if (scrolledDistance > HIDE_THRESHOLD && controlsVisible) {
                onShow();
                controlsVisible = false;
                scrolledDistance = 0;
            } else if (scrolledDistance < -HIDE_THRESHOLD && !controlsVisible) {
                onHide();
                controlsVisible = true;
                scrolledDistance = 0;
            }
            if ((controlsVisible && dy > 0) || (!controlsVisible && dy < 0)) {
                scrolledDistance += dy;
            }
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // The header tracker also needs the first visible position to be past 0, so the button
            // slides in only after the header row has left the screen. Sliding it out again has no
            // such condition.
            if (scrolledDistanceBasedOnHeader > HIDE_THRESHOLD && controlsVisibleBasedOnHeader &&
                    layoutManager.findFirstVisibleItemPosition() > 0) {
                onShowBasedOnHeader();
                controlsVisibleBasedOnHeader = false;
                scrolledDistanceBasedOnHeader = 0;
            } else if (scrolledDistanceBasedOnHeader < -HIDE_THRESHOLD && !controlsVisibleBasedOnHeader) {
                onHideBasedOnHeader();
                controlsVisibleBasedOnHeader = true;
                scrolledDistanceBasedOnHeader = 0;
            }
            if ((controlsVisibleBasedOnHeader && dy > 0) || (!controlsVisibleBasedOnHeader && dy < 0)) {
                scrolledDistanceBasedOnHeader += dy;
            }
        }
    }
}
