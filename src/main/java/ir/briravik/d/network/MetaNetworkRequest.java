/*
 * Fetches JSON for a MetaRequest as a Volley JsonObjectRequest with no body, which Volley sends as
 * a GET. Delivery and errors go through ResponseHelper with the source request. Parsing and
 * headers are JsonObjectRequest's own. The two constructors either wire Volley listeners or keep a
 * RequestFuture with null listeners.
 */
package ir.briravik.d.network;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import ir.briravik.network.ResponseHelper;
import ir.briravik.d.request.MetaRequest;

import org.json.JSONObject;

public final class MetaNetworkRequest extends JsonObjectRequest implements ResponseHandler<JSONObject> {

    /**
     * Set only by the RequestFuture constructor.
     */
    private RequestFuture errorListener;
    private final MetaRequest sourceRequest;

    @Override
    public final void deliverResponse(JSONObject response) {
        JSONObject jsonResponse = (JSONObject) response;
        // Only a false result from ResponseHelper lets the response reach the listener.
        if (!ResponseHelper.handleJsonResponse(jsonResponse, this.sourceRequest, this.errorListener)) {
            super.deliverResponse(jsonResponse);
        }
    }

    public MetaNetworkRequest(String metaId, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener, MetaRequest sourceRequest) {
        // metaId is passed as the request URL with a null body.
        super(metaId, null, responseListener, errorListener);
        this.sourceRequest = sourceRequest;
    }

    public MetaNetworkRequest(String metaId, MetaRequest sourceRequest, RequestFuture errorListener) {
        super(metaId, null, null, null);
        this.sourceRequest = sourceRequest;
        this.errorListener = errorListener;
    }

    @Override
    public final com.android.volley.Request<JSONObject> getRequest() {
        // Returns this so the handler can be queued directly.
        return this;
    }

    @Override
    public final void deliverError(VolleyError error) {
        // Volley's error delivery runs only when ResponseHelper does not take the error.
        if (!ResponseHelper.handleErrorResponse(error, this.sourceRequest, this.errorListener)) {
            super.deliverError(error);
        }
    }
}
