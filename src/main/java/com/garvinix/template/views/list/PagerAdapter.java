/*
 * Feeds a ViewPager one TabFragment per title, and all of them share the same app and item lists
 * and the same click listener. The number of pages is the number of titles, and each page's title
 * is the title at its index.
 */
package com.garvinix.template.views.list;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.garvinix.template.domain.app.App;
import com.garvinix.template.domain.item.Item;

import java.util.List;

/**
 * One TabFragment per title; a tab's index is its sort (0 recent, 1 most viewed, 2 most liked).
 */
public class PagerAdapter extends FragmentPagerAdapter {

    private List<String> titles;
    private List<App> apps;
    private List<Item> items;
    private TabFragment.OnItemInTabClickListener listener;

    public PagerAdapter(FragmentManager fm, List<String> titles, List<App> apps, List<Item> items,
                        TabFragment.OnItemInTabClickListener listener) {
        super(fm);
        this.titles = titles;
        this.apps = apps;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter keeps created fragments under tags built from the pager id and
        // position, so this is called only when no fragment exists yet for that position.
        return TabFragment.newInstance(position, apps, items, listener);
    }

    @Override
    public int getCount() {
        // apps and items do not affect the count, so a titles list longer than three yields tabs
        // with positions beyond the sorts named above.
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
