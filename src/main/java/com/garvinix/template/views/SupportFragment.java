package com.garvinix.template.views;

/**
 * A fragment that is asked first when Back is pressed.
 */
public interface SupportFragment {

    /**
     * True when the fragment handled Back itself.
     */
    boolean onBackPressed();
}
