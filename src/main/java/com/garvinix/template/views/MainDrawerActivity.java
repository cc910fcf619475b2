/*
 * Hosts drawer navigation: the toolbar toggle opens the drawer, and a drawer item swaps the
 * fragment in R.id.container through FragmentHandler.replace. Back goes first to the shown
 * fragment, then closes an open drawer, then leaves. showScreen needs fragmentHandler, which
 * configureModel creates.
 */
package com.garvinix.template.views;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.garvinix.template.R;
import com.garvinix.template.views.liked.LikedFragment;
import com.garvinix.template.views.list.ListFragment;
import com.garvinix.template.views.moreapps.MoreAppsFragment;
import com.garvinix.template.views.settings.SettingsFragment;
import com.google.android.material.navigation.NavigationView;

/**
 * Main screen: a drawer that switches the shown screen, the home list first.
 */
public class MainDrawerActivity extends BaseActivity {

    private DrawerLayout drawer;
    private ActionBarDrawerToggle toggle;
    private FragmentHandler fragmentHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // BaseActivity's onCreate receives the layout to inflate.
        super.onCreate(savedInstanceState, R.layout.activity_main_drawer);
    }

    @Override
    public void configureView() {
        drawer = findViewById(R.id.drawer);
        toggle = new ActionBarDrawerToggle(this, drawer, R.string.drawer_open, R.string.drawer_close);
        drawer.addDrawerListener(toggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // syncState matches the toggle icon to the drawer's current open or closed state.
        toggle.syncState();
        NavigationView navigation = findViewById(R.id.navigation);
        navigation.setNavigationItemSelectedListener(item -> {
            showScreen(item.getItemId());
            drawer.closeDrawer(GravityCompat.START);
            // Returning true marks the tapped item as selected.
            return true;
        });
    }

    @Override
    public void configureModel() {
        fragmentHandler = new FragmentHandler(getSupportFragmentManager());
        // After a rotation the fragment manager restores the shown fragment, so home is shown only
        // when the container is empty.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            showScreen(R.id.nav_home);
        }
    }

    /**
     * Each screen replaces the last with no back stack entry, so Back from any screen leaves the
     * activity instead of returning to the previous screen.
     */
    private void showScreen(int id) {
        if (id == R.id.nav_moreapps) {
            fragmentHandler.replace(MoreAppsFragment.newInstance());
        } else if (id == R.id.nav_liked) {
            fragmentHandler.replace(LikedFragment.newInstance());
        } else if (id == R.id.nav_settings) {
            fragmentHandler.replace(SettingsFragment.newInstance());
        } else {
            // Any other id, nav_home included, shows the home list.
            fragmentHandler.replace(ListFragment.newInstance());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button to open or close the drawer; other items fall
        // through to the default handling.
        return toggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.container);
        if (shown instanceof SupportFragment && ((SupportFragment) shown).onBackPressed()) {
            return;
        }
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
