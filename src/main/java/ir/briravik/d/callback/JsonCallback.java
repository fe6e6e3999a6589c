/*
 * Receives the outcome of a JSON fetch: the parsed object on success, or a bare failure signal.
 */
package ir.briravik.d.callback;

import org.json.JSONObject;

public interface JsonCallback {

    public abstract void onFailure();

    public abstract void onSuccess(JSONObject jsonobject);
}
