/*
 * Hosts the more-apps fragment alone in its container. The fragment is added only when the
 * container is empty.
 */
package com.garvinix.template.views.moreapps;

import android.os.Bundle;

import com.garvinix.template.R;
import com.garvinix.template.views.BaseActivity;
import com.garvinix.template.views.FragmentHandler;

/**
 * Shows the more-apps screen on its own.
 */
public class MoreAppsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_moreapps);
    }

    @Override
    public void configureView() {}

    @Override
    public void configureModel() {
        // After recreation the fragment manager restores the previous fragment into the container,
        // and replacing it again would discard that restored instance.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            new FragmentHandler(getSupportFragmentManager()).replace(MoreAppsFragment.newInstance());
        }
    }
}
