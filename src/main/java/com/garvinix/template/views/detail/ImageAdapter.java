/*
 * Feeds the detail pager one ImageFragment per item, built from that item's icon, over the list
 * the activity sorted, so page positions match the activity's itemPosition.
 */
package com.garvinix.template.views.detail;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.garvinix.template.domain.item.Item;

import java.util.List;

public class ImageAdapter extends FragmentStatePagerAdapter {

    private List<Item> items;

    public ImageAdapter(FragmentManager fm, List<Item> items) {
        super(fm);
        this.items = items;
    }

    @Override
  public Fragment getItem(int position) {
        return ImageFragment.newInstance(items.get(position).icon);
  }

  @Override
  public int getCount() {
        return items.size();
  }
}
