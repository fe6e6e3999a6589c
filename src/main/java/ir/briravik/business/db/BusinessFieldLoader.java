/*
 * Reads every stored row of the fields table and turns each JSON document into a typed field
 * object, choosing numeric, text, image or choice by attributes.type. Rows whose type is none of
 * these, or whose text is not valid JSON, are left out, so the list can be shorter than the table.
 * An empty table gives an empty list.
 */
package ir.briravik.business.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ir.briravik.app.BriravikApp;
import ir.briravik.business.field.BusinessField;
import ir.briravik.business.field.ChoiceField;
import ir.briravik.business.field.ImageField;
import ir.briravik.business.field.NumericField;
import ir.briravik.business.field.TextField;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class BusinessFieldLoader {

    public static List<BusinessField> loadFields() {
        List<BusinessField> fields = new ArrayList<>();
        BusinessDatabase database = BusinessDatabase.getInstance(BriravikApp.getInstance());
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = db.query("fields", null, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            try {
                // Column 0 is the table's only column, data.
                JSONObject obj = new JSONObject(cursor.getString(0));
                switch (obj.optJSONObject("attributes").optString("type")) {
                    case "numeric":
                        fields.add(new NumericField(obj));
                        break;
                    case "text":
                        fields.add(new TextField(obj));
                        break;
                    case "file":
                        fields.add(new ImageField(obj));
                        break;
                    case "choice":
                        fields.add(new ChoiceField(obj));
                        break;
                }
            } catch (JSONException e) {
                // ignore JSON Exception
            } finally {
                // Advancing in finally keeps the loop moving past a row that failed to parse;
                // without it the same row would be read forever.
                cursor.moveToNext();
            }
        }
        cursor.close();
        return fields;
    }
}
