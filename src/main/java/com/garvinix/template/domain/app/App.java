package com.garvinix.template.domain.app;

/**
 * Another app to promote: its icon's URL and its store link.
 */
public class App {
    public String icon;
    public String link;
}
