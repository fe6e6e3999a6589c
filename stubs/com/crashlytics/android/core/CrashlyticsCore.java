// Stand-in for Crashlytics' CrashlyticsCore: keeps the keys, user id and log lines it is given.
package com.crashlytics.android.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CrashlyticsCore {

    public final boolean disabled;
    public final Map<String, Object> keys = new LinkedHashMap<>();
    public final List<String> logs = new ArrayList<>();
    public String userIdentifier;

    CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    public void setUserIdentifier(String id) {
        userIdentifier = id;
    }

    public void setString(String key, String value) {
        keys.put(key, value);
    }

    public void setBool(String key, boolean value) {
        keys.put(key, value);
    }

    public void setInt(String key, int value) {
        keys.put(key, value);
    }

    public void log(String message) {
        logs.add(message);
    }

    public static class Builder {
        private boolean disabled;

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}
