/*
 * Receives a request's result, failure or string reply, each with the ApiMethod it belongs to.
 */
package ir.briravik.network;

import com.android.volley.VolleyError;

public interface RequestCallback {

  void onSuccess(final ApiMethod method, final Object response);

  void onFailure(final ApiMethod method, final VolleyError error);

  void onStringResponse(final ApiMethod method, final String response);
}
