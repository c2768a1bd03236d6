/* Stand-in for the Facebook SDK's FacebookSdk settings: the stand-in logger always logs, so these change nothing. */
package com.facebook;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void setIsDebugEnabled(boolean enabled) {
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
    }
}
