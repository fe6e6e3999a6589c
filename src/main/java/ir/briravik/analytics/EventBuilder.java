package ir.briravik.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One analytics event: its name (an action such as "action_click_post") and its parameters, in
 * the order they were put. Sent with AnalyticsManager.track.
 */
public final class EventBuilder {

    String action;
    final Map<String, Object> params = new LinkedHashMap<String, Object>();

    public EventBuilder setAction(String action) {
        this.action = action;
        return this;
    }

    public EventBuilder put(String key, Object value) {
        params.put(key, value);
        return this;
    }

    /**
     * The name of a main-screen tab, by the TabPagerAdapter order: 0 profile, 1 search,
     * 2 categories, 3 home. Other positions give an empty string.
     */
    public static String tabNameFor(int position) {
        switch (position) {
            case 0:
                return "profile";
            case 1:
                return "search";
            case 2:
                return "categories";
            case 3:
                return "home";
            default:
                return "";
        }
    }
}
