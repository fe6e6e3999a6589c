/*
 * Converts between Java lists and org.json arrays. toJsonArray puts each element, in list order,
 * into a new JSONArray, and fromJsonString parses a JSON array string back into a list, casting
 * each element to the caller's type without a check.
 */
package ir.briravik.util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Utility class converting lists to json arrays and json strings back to lists.
 */
public final class JsonUtils {
    public static <T> JSONArray toJsonArray(List<T> dataList) {
        JSONArray arrayList = new JSONArray();
        for (T item: dataList) {
            arrayList.put(item);
        }
        return arrayList;
    }

    public static <T> List<T> fromJsonString(String jsonString) {
        List<T> dataList;
        try {
            JSONArray arrayList = new JSONArray(jsonString);
            dataList = new ArrayList<>();
            for (int i = 0; i < arrayList.length(); i++) {
                dataList.add((T) arrayList.get(i));
            }
        } catch (JSONException e) {
            // Malformed input or a string that is not a JSON array yields an empty list rather
            // than an exception.
            e.printStackTrace();
            dataList = new ArrayList<>();
        }
        return dataList;
    }
}
