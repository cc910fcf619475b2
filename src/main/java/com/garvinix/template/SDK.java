package com.garvinix.template;

/**
 * The outside SDKs that start only after the user's consent.
 */
public enum SDK {
    ADS,
    ANALYTICS
}
