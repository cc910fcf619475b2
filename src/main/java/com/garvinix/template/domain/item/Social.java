package com.garvinix.template.domain.item;

/**
 * An item's counts on the backend.
 */
public class Social {
    public double views;
    public double likes;
    public double shares;
}
