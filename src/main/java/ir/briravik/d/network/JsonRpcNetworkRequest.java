/*
 * Sends the JSON-RPC body built by a JsonRpcRequest as a Volley JsonObjectRequest and passes
 * parsing, delivery and errors through ResponseHelper together with that source request. Since the
 * body is non-null, Volley sends it as a POST. One constructor wires Volley listeners; the other
 * leaves them null and keeps a RequestFuture for ResponseHelper instead.
 */
package ir.briravik.d.network;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import ir.briravik.network.ResponseHelper;
import ir.briravik.d.request.JsonRpcRequest;

import java.util.Map;

import org.json.JSONObject;

public final class JsonRpcNetworkRequest extends JsonObjectRequest implements ResponseHandler<JSONObject> {

    /**
     * The request that built this one; ResponseHelper gets it on every parse, response and error.
     */
    private final JsonRpcRequest sourceRequest;
    /**
     * Set only by the RequestFuture constructor; otherwise it stays null.
     */
    private RequestFuture errorListener;

    @Override
    public final void deliverResponse(JSONObject response) {
        JSONObject jsonResponse = (JSONObject) response;
        // The response reaches the listener given to JsonObjectRequest only when ResponseHelper
        // returns false.
        if (!ResponseHelper.handleJsonResponse(jsonResponse, this.sourceRequest, this.errorListener)) {
            super.deliverResponse(jsonResponse);
        }
    }

    public JsonRpcNetworkRequest(String authToken, JSONObject rpcBody, JsonRpcRequest sourceRequest, RequestFuture errorListener) {
        // The first argument becomes the request URL, and the listeners are null.
        super(authToken, rpcBody, null, null);
        this.sourceRequest = sourceRequest;
        this.errorListener = errorListener;
    }

    public JsonRpcNetworkRequest(String authToken, JSONObject rpcBody, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener, JsonRpcRequest sourceRequest) {
        super(authToken, rpcBody, responseListener, errorListener);
        this.sourceRequest = sourceRequest;
    }

    @Override
    protected final Response<JSONObject> parseNetworkResponse(com.android.volley.NetworkResponse response) {
        // The raw response goes to ResponseHelper with the source request, a true flag and the key
        // "result".
        return ResponseHelper.parseResponse(response, this.sourceRequest, true, "result");
    }

    @Override
    public final com.android.volley.Request<JSONObject> getRequest() {
        // Lets callers holding a ResponseHandler queue this object as a Volley request.
        return this;
    }

    @Override
    public final void deliverError(VolleyError error) {
        // Volley's own error delivery runs only when ResponseHelper returns false.
        if (!ResponseHelper.handleErrorResponse(error, this.sourceRequest, this.errorListener)) {
            super.deliverError(error);
        }
    }

    @Override
    public final Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
        // Header map comes from ResponseHelper, not from JsonObjectRequest.
        return ResponseHelper.buildHeaders();
    }
}
