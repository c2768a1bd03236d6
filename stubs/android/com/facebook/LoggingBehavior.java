/* Stand-in for the Facebook SDK's LoggingBehavior: the kinds of SDK logging that can be turned on. */
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS
}
