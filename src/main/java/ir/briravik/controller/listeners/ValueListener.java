/*
 * Callbacks for a named field's new string value and a chosen API method type.
 */
package ir.briravik.controller.listeners;

import ir.briravik.network.ApiMethod;

public interface ValueListener {

    void onValueChanged(final String field, final String value);

    void onTypeChosen(final ApiMethod type);
}
