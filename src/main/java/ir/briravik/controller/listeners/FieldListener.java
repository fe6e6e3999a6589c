package ir.briravik.controller.listeners;

import ir.briravik.network.ApiMethod;
import ir.briravik.post.Post2;

/**
 * Field callbacks: item selection, value changes, type choice, clear, reset.
 */
public interface FieldListener {

    void onItemSelected(Post2 item);

    void onFieldValueChanged(String key, String value);

    void onTypeSelected(ApiMethod type);

    void onClear();

    void onReset();

}
