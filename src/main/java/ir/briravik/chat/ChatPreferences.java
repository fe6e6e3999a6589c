package ir.briravik.chat;

import android.content.Context;
import android.content.SharedPreferences;

public final class ChatPreferences {
    public static SharedPreferences getPreferences(Context context) {
        // Same file name and private mode (0) as Android's default preferences. For example,
        // "ir.briravik" gives "ir.briravik_preferences".
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static void setChatRegistered(Context context, boolean isRegistered) {
        // apply() writes asynchronously and reports no failure.
        getPreferences(context).edit().putBoolean("chat_registration", isRegistered).apply();
    }
}
