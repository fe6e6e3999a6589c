package ir.briravik.analytics;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.util.Map;

/**
 * Sends the app's named events (EventBuilder) to the analytics SDK as custom events, each
 * parameter as a text attribute.
 */
public final class AnalyticsManager {

    private static AnalyticsManager instance;

    public static synchronized AnalyticsManager getInstance() {
        if (instance == null) {
            instance = new AnalyticsManager();
        }
        return instance;
    }

    public void track(EventBuilder event) {
        CustomEvent customEvent = new CustomEvent(event.action);
        for (Map.Entry<String, Object> param : event.params.entrySet()) {
            customEvent.putCustomAttribute(param.getKey(), String.valueOf(param.getValue()));
        }
        Answers.getInstance().logCustom(customEvent);
    }
}
