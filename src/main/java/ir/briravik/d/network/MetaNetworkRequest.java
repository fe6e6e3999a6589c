package ir.briravik.d.network;

import com.android.a.a.l;
import com.android.a.a.o;
import com.android.a.t;
import com.android.a.u;
import com.android.a.z;

import ir.briravik.network.ResponseHelper;
import ir.briravik.d.request.MetaRequest;

import org.json.JSONObject;

public final class MetaNetworkRequest extends l implements ResponseHandler {

    private o errorListener;
    private final MetaRequest sourceRequest;

    @Override
    public final void a(Object response) {
        JSONObject jsonResponse = (JSONObject) response;
        if (!ResponseHelper.handleJsonResponse(jsonResponse, this.sourceRequest, this.errorListener)) {
            super.a(jsonResponse);
        }
    }

    public MetaNetworkRequest(String metaId, u<JSONObject> responseListener, t errorListener, MetaRequest sourceRequest) {
        super(metaId, null, responseListener, errorListener);
        this.sourceRequest = sourceRequest;
    }

    public MetaNetworkRequest(String metaId, MetaRequest sourceRequest, o errorListener) {
        // This form passes null listeners to super and routes outcomes through sourceRequest and
        // errorListener.
        super(metaId, null, null, null);
        this.sourceRequest = sourceRequest;
        this.errorListener = errorListener;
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
}
