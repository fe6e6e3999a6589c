/*
 * Callbacks for a selected post, a key/value field change, a chosen API method type, and clear and
 * reset events.
 */
package ir.briravik.controller.listeners;

import ir.briravik.network.ApiMethod;
import ir.briravik.post.FullPost;

public interface FieldListener {

    void onItemSelected(FullPost item);

    void onFieldValueChanged(String key, String value);

    void onTypeSelected(ApiMethod type);

    void onClear();

    void onReset();

}
