/*
 * Describes a multipart upload of named byte-array parts for an API method. It builds a
 * MultipartNetworkRequest carrying the stored auth token and reports results to the given
 * callback.
 */
package ir.briravik.d.request;

import com.android.volley.toolbox.RequestFuture;

import ir.briravik.network.ApiMethod;
import ir.briravik.network.RequestCallback;
import ir.briravik.d.network.MultipartNetworkRequest;
import ir.briravik.d.network.ResponseHandler;

import java.util.Map;

import org.apache.http.entity.mime.content.ByteArrayBody;
import org.json.JSONObject;

public final class MultipartRequest extends BaseRequest<JSONObject> {

    /**
     * Kept by reference; each handler that is created copies the entries present at that moment.
     */
    Map<String, ByteArrayBody> parts;

    @Override
    public final String getCacheKey() {
        // Uploads never offer a cache key.
        return null;
    }

    @Override
    public final ResponseHandler<JSONObject> createRequest() {
        // This object serves as response listener, error listener and source request.
        return new MultipartNetworkRequest(getAuthToken(), this, this, this, this.parts);
    }

    @Override
    public final ResponseHandler<JSONObject> createRequestWithCallback(RequestFuture onErrorListener) {
        // The RequestFuture replaces this object's error handling.
        return new MultipartNetworkRequest(getAuthToken(), this, onErrorListener, this.parts);
    }

    public MultipartRequest(ApiMethod requestMethod, RequestCallback callback, Map<String, ByteArrayBody> map) {
        super(requestMethod, callback);
        this.parts = map;
    }
}
