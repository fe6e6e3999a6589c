// Stand-in for Facebook SDK's LoggingBehavior (obfuscated com.facebook.ab).
package com.facebook;

public enum ab {
    APP_EVENTS
}
