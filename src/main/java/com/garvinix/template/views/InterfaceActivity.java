package com.garvinix.template.views;

/**
 * What every screen sets up once its layout is inflated: its views, then its model.
 */
public interface InterfaceActivity {

    void configureView();

    void configureModel();
}
