package ir.briravik.d.network;

import com.android.a.a.l;
import com.android.a.a.o;
import com.android.a.s;
import com.android.a.t;
import com.android.a.u;
import com.android.a.z;

import ir.briravik.network.ResponseHelper;
import ir.briravik.d.request.JsonRpcRequest;

import java.util.Map;

import org.json.JSONObject;

public final class JsonRpcNetworkRequest extends l implements ResponseHandler {

    private final JsonRpcRequest sourceRequest;
    private o errorListener;

    @Override
    public final void a(Object response) {
        JSONObject jsonResponse = (JSONObject) response;
        if (!ResponseHelper.handleJsonResponse(jsonResponse, this.sourceRequest, this.errorListener)) {
            super.a(jsonResponse);
        }
    }

    public JsonRpcNetworkRequest(String authToken, JSONObject rpcBody, JsonRpcRequest sourceRequest, o errorListener) {
        // The callback form gives super no listeners; errorListener and sourceRequest carry the
        // outcome.
        super(authToken, rpcBody, null, null);
        this.sourceRequest = sourceRequest;
        this.errorListener = errorListener;
    }

    public JsonRpcNetworkRequest(String authToken, JSONObject rpcBody, u<JSONObject> responseListener, t errorListener, JsonRpcRequest sourceRequest) {
        super(authToken, rpcBody, responseListener, errorListener);
        this.sourceRequest = sourceRequest;
    }

    @Override
    protected final s<JSONObject> a(com.android.a.l response) {
        return ResponseHelper.parseResponse(response, this.sourceRequest, true, "result");
    }

    @Override
    public final com.android.a.o<JSONObject> getRequest() {
        return this;
    }

    @Override
    public final void b(z error) {
        if (!ResponseHelper.handleErrorResponse(error, this.sourceRequest, this.errorListener)) {
            super.b(error);
        }
    }

    @Override
    public final Map<String, String> a() throws com.android.a.a_2 {
        return ResponseHelper.buildHeaders();
    }
}
