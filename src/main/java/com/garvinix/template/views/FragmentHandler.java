package com.garvinix.template.views;

import androidx.fragment.app.FragmentManager;

import com.garvinix.template.R;

/**
 * Shows fragments in the screen's container: add keeps the shown one on the back stack, replace
 * swaps it.
 */
public class FragmentHandler {

    private FragmentManager fragmentManager;

    public FragmentHandler(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void add(BaseFragment fragment) {
        fragmentManager.beginTransaction()
                .add(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }

    public void replace(BaseFragment fragment) {
        fragmentManager.beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
    }
}
