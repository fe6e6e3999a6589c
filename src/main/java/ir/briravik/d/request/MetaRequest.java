/*
 * Describes a GET_META fetch for one metaId, built as a MetaNetworkRequest. It is never cached,
 * since its cache key is null. No callback is set here, so listener must be assigned before a
 * result arrives.
 */
package ir.briravik.d.request;

import com.android.volley.toolbox.RequestFuture;

import ir.briravik.network.ApiMethod;
import ir.briravik.d.network.MetaNetworkRequest;
import ir.briravik.d.network.ResponseHandler;

import org.json.JSONObject;

public final class MetaRequest extends BaseRequest<JSONObject> {

    private String metaId;

    public MetaRequest(String metaId) {
        super(ApiMethod.GET_META);
        this.metaId = metaId;
    }

    @Override
    public final ResponseHandler<JSONObject> createRequest() {
        // This object serves as response listener, error listener and source request.
        return new MetaNetworkRequest(this.metaId, this, this, this);
    }

    @Override
    public final ResponseHandler<JSONObject> createRequestWithCallback(RequestFuture onErrorListener) {
        return new MetaNetworkRequest(this.metaId, this, onErrorListener);
    }

    @Override
    public final String getCacheKey() {
        // A null key means no cache key is offered.
        return null;
    }
}
