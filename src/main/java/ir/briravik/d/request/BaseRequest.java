/*
 * Base for request descriptions that build a Volley-ready ResponseHandler and then receive its
 * outcome. They report success and failure to a RequestCallback tagged with the API method.
 */
package ir.briravik.d.request;

import android.content.Context;

import com.android.volley.toolbox.RequestFuture;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import ir.briravik.app.BriravikApp;
import ir.briravik.network.ApiMethod;
import ir.briravik.network.RequestCallback;
import ir.briravik.d.network.ResponseHandler;

/**
 * Serves as its own ErrorListener and Listener, forwarding errors and responses to listener together with
 * requestMethod.
 */
public abstract class BaseRequest<T> implements Response.ErrorListener, Response.Listener<T> {

    /**
     * Tags every callback report, and its endpoint is the key for the stored auth token.
     */
    public final ApiMethod requestMethod;
    /**
     * Must be set before any response or error arrives, since both handlers use it without a
     * check; the one-argument constructor leaves it null.
     */
    public RequestCallback listener;

    public BaseRequest(ApiMethod requestMethod) {
        this(requestMethod, null);
    }

    public BaseRequest(ApiMethod requestMethod, RequestCallback listener) {
        this.requestMethod = requestMethod;
        this.listener = listener;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        listener.onFailure(requestMethod, error);
    }

    /**
     * Builds a handler that reports back to this object as listener.
     */
    public abstract ResponseHandler<T> createRequest();

    /**
     * Builds a handler that routes its outcome to the given RequestFuture instead.
     */
    public abstract ResponseHandler<T> createRequestWithCallback(RequestFuture errorListener);

    protected final String getAuthToken() {
        // Reads the private "briravik.pref" preferences under the method's endpoint and returns
        // null when nothing is stored.
        return BriravikApp.getInstance().getSharedPreferences("briravik.pref", Context.MODE_PRIVATE).getString(requestMethod.endpoint, null);
    }

    public abstract String getCacheKey();

    @Override
    public final void onResponse(T response) {
        listener.onSuccess(requestMethod, response);
    }
}
