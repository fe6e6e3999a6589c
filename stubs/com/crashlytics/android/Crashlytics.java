// Stand-in for Crashlytics (Fabric kit): the instance with its core, the Builder and log. No network.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

public class Crashlytics {

    private static Crashlytics instance = new Crashlytics(new CrashlyticsCore.Builder().build());

    public final CrashlyticsCore core;

    Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    public static Crashlytics getInstance() {
        return instance;
    }

    public static void log(String message) {
    }

    public static class Builder {
        private CrashlyticsCore core;

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        /** The built kit becomes the instance that getInstance() returns. */
        public Crashlytics build() {
            instance = new Crashlytics(core != null ? core : new CrashlyticsCore.Builder().build());
            return instance;
        }
    }
}
