/*
 * Describes a JSON-RPC 2.0 call with positional params. It builds a JsonRpcNetworkRequest carrying
 * that body, and its cache key is a SHA-1 hex of the serialized body. The key is computed once in
 * the constructor.
 */
package ir.briravik.d.request;

import com.android.volley.toolbox.RequestFuture;

import ir.briravik.network.ApiMethod;
import ir.briravik.network.RequestCallback;
import ir.briravik.d.network.JsonRpcNetworkRequest;
import ir.briravik.d.network.ResponseHandler;
import ir.briravik.util.Sha1Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonRpcRequest extends BaseRequest<JSONObject> {

    /**
     * Each param is put into the JSON params array in the order given.
     */
    private final Object[] params;

    /**
     * Fixed at construction; later calls do not recompute it.
     */
    private final String requestHash;

    public JsonRpcRequest(ApiMethod requestMethod, RequestCallback callback, Object... params) {
        super(requestMethod, callback);
        // Must be assigned before computeHash, which serializes these params.
        this.params = params;
        this.requestHash = computeHash();
    }

    public JsonRpcRequest(ApiMethod requestMethod, Object... params) {
        super(requestMethod);
        this.params = params;
        this.requestHash = computeHash();
    }

    @Override
    public final ResponseHandler<JSONObject> createRequest() {
        // This object serves as response listener, error listener and source request.
        return new JsonRpcNetworkRequest(getAuthToken(), buildJsonRpcBody(), this, this, this);
    }

    @Override
    public final ResponseHandler<JSONObject> createRequestWithCallback(RequestFuture onErrorListener) {
        // The future replaces this object as the outcome target.
        return new JsonRpcNetworkRequest(getAuthToken(), buildJsonRpcBody(), this, onErrorListener);
    }

    @Override
    public final String getCacheKey() {
        return this.requestHash;
    }

    private String computeHash() {
        // Hashes the body string's bytes in the platform default charset, so two requests with the
        // same method and params share a key.
        return Sha1Utils.sha1Hex(buildJsonRpcBody().toString().getBytes());
    }

    private JSONObject buildJsonRpcBody() {
        JSONObject rpcBody = new JSONObject();
        try {
            rpcBody.put("jsonrpc", "2.0");
            rpcBody.put("method", this.requestMethod.apiMethod);
            // The id is always 1.
            rpcBody.put("id", 1);
            JSONArray paramsArray = new JSONArray();
            for (Object param : this.params) {
                // For example, params ("a", 5) become the array ["a",5].
                paramsArray.put(param);
            }
            rpcBody.put("params", paramsArray);
        } catch (JSONException e) {
            // On a JSON error the trace is printed and the partly built object is still returned.
            e.printStackTrace();
        }
        return rpcBody;
    }

    @Override
    public final String toString() {
        // Prints the same body that is sent and hashed.
        return this.params != null ? buildJsonRpcBody().toString() : "empty params";
    }
}
