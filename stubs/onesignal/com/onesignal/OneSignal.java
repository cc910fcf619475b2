package com.onesignal;

/**
 * Stand-in for the push SDK, whose served build can't subscribe here: it has only the members the
 * app calls, and remembers the subscription setting for the process.
 */
public class OneSignal {

    private static boolean subscribed = true;

    public static void setSubscription(boolean enable) {
        subscribed = enable;
    }

    public static OSPermissionSubscriptionState getPermissionSubscriptionState() {
        return new OSPermissionSubscriptionState(new OSSubscriptionState(subscribed));
    }

    public static class OSPermissionSubscriptionState {

        private final OSSubscriptionState subscriptionStatus;

        OSPermissionSubscriptionState(OSSubscriptionState subscriptionStatus) {
            this.subscriptionStatus = subscriptionStatus;
        }

        public OSSubscriptionState getSubscriptionStatus() {
            return subscriptionStatus;
        }
    }

    public static class OSSubscriptionState {

        private final boolean subscribed;

        OSSubscriptionState(boolean subscribed) {
            this.subscribed = subscribed;
        }

        public boolean getSubscribed() {
            return subscribed;
        }
    }
}
