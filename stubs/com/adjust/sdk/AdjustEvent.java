// Stand-in for Adjust's AdjustEvent: an event token with callback parameters (nothing reads them).
package com.adjust.sdk;

public class AdjustEvent {

    public AdjustEvent(String eventToken) {
    }

    public void addCallbackParameter(String key, String value) {
    }
}
