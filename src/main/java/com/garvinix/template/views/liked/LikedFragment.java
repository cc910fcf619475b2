/*
 * Shows the user's liked items in a two-column grid fed by a DetailViewModel reading the liked
 * source. configureModel builds the model, observes its item list and starts it, and each
 * delivered list replaces the grid's adapter with a fresh one. A tapped cell starts DetailActivity
 * for a result with the liked source and the cell's position. A RESULT_OK under this fragment's
 * request code asks the model to load again, and the new list reaches the grid through the same
 * observer.
 */
package com.garvinix.template.views.liked;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvinix.template.R;
import com.garvinix.template.domain.item.Item;
import com.garvinix.template.utils.AppUtils;
import com.garvinix.template.views.BaseFragment;
import com.garvinix.template.views.SupportFragment;
import com.garvinix.template.views.detail.DetailActivity;
import com.garvinix.template.views.detail.DetailViewModel;
import com.garvinix.template.views.list.ImageAdapter;

import java.util.List;

/**
 * The user's liked items. A tap opens them in the detail screen, whose source 4 is these items; a
 * like toggled there makes this list load again.
 */
public class LikedFragment extends BaseFragment implements SupportFragment {

    /**
     * Only used to match the detail screen's answer in onActivityResult.
     */
    private static final int DETAIL_REQUEST_CODE = 4;

    private DetailViewModel viewModel;
    private RecyclerView grid;

    public static LikedFragment newInstance() {
        return new LikedFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_liked, container, false);
    }

    @Override
    protected void configureModel() {
        viewModel = new DetailViewModel(getContext(), getString(R.string.app_uniq), DetailViewModel.LIKED_SOURCE);
        // Bound to this fragment's lifecycle, so lists are delivered only while it is active.
        // showItems uses grid, so configureView must have run before the first list arrives.
        viewModel.getItemsList().observe(this, this::showItems);
        viewModel.onViewStart();
    }

    @Override
    protected void configureView(View view) {
        grid = view.findViewById(R.id.grid);
        // Two cells per row.
        grid.setLayoutManager(new GridLayoutManager(getContext(), 2));
        grid.addItemDecoration(new ImageAdapter.ItemOffsetDecoration(getContext(), R.dimen.item_offset));
    }

    @Override
    protected String getTitle() {
        // getString needs an attached context and throws without one, so a detached fragment gets
        // an empty title.
        if (getContext() == null) return "";
        return getString(R.string.fragment_liked);
    }

    @Override
    public boolean onBackPressed() {
        // The back press is never consumed here.
        return false;
    }

    private void showItems(List<Item> items) {
        // Sorted as the detail screen sorts them, so a position means the same item there.
        List<Item> sorted = AppUtils.sortItems(DetailViewModel.LIKED_SOURCE, items);
        // A new adapter is built per delivery, so a reload replaces the whole grid rather than
        // patching cells.
        grid.setAdapter(new ImageAdapter(null, null, sorted, DetailViewModel.LIKED_SOURCE, position -> {
            Intent intent = new Intent(getContext(), DetailActivity.class);
            intent.putExtra("extra_tab", DetailViewModel.LIKED_SOURCE);
            // The position indexes the sorted list, which is the list the detail pager pages
            // through.
            intent.putExtra("extra_item_position", position);
            startActivityForResult(intent, DETAIL_REQUEST_CODE);
        }));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result of RESULT_OK reloads, so backing out of detail with RESULT_CANCELED leaves
        // the list unchanged.
        if (requestCode == DETAIL_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            viewModel.userRequestsRetry();
        }
    }
}
