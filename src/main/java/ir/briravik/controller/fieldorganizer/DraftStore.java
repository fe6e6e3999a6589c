/*
 * Keeps one string draft per field in the private SharedPreferences file named by prefsName, keyed
 * by field.getKey(). Values are stored as their toString(), so an Integer 5 is saved and loaded
 * back as "5".
 */
package ir.briravik.controller.fieldorganizer;

import android.content.Context;
import android.content.SharedPreferences;

import ir.briravik.c.field.Keyed;

public final class DraftStore {

    public final Keyed field;
    public final Context context;

    protected String prefsName = "pref_briravik_organizers";

    public DraftStore(final Keyed field, final Context context) {
        this.field = field;
        this.context = context;
    }

    public final void clear() {
        final String saveKey = field.getKey();
        // commit() writes synchronously; its success result is ignored.
        final SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.remove(saveKey);
        editor.commit();
    }

    public final String load() {
        final String saveKey = field.getKey();
        final SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Returns null when no draft exists for this key.
        return prefs.contains(saveKey) ? prefs.getString(saveKey, null) : null;
    }

    public final void save(final Object value) {
        final String saveKey = field.getKey();
        final SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        String valueToSave = null;
        if (value != null) {
            valueToSave = value.toString();
        }
        // A null value is put as null, which SharedPreferences treats as removing the key.
        editor.putString(saveKey, valueToSave);
        editor.commit();
    }

}
