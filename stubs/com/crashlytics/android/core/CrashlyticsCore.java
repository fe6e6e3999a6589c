// Stand-in for Crashlytics' CrashlyticsCore: takes the keys and user id it is given and keeps nothing.
package com.crashlytics.android.core;

public class CrashlyticsCore {

    CrashlyticsCore() {
    }

    public void setUserIdentifier(String id) {
    }

    public void setString(String key, String value) {
    }

    public void setBool(String key, boolean value) {
    }

    public void setInt(String key, int value) {
    }

    public static class Builder {
        public Builder disabled(boolean disabled) {
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}
