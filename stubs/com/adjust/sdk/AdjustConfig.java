// Stand-in for Adjust's AdjustConfig: takes the settings the app gives (nothing reads them).
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {

    public static final String ENVIRONMENT_PRODUCTION = "production";

    public AdjustConfig(Context context, String appToken, String environment) {
    }

    public void setLogLevel(LogLevel level) {
    }

    public void setEventBufferingEnabled(boolean enabled) {
    }
}
