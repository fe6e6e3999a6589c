package ir.briravik.d.network;

import com.android.a.aa;
import com.android.a.l;
import com.android.a.o;
import com.android.a.s;
import com.android.a.t;
import com.android.a.u;
import com.android.a.z;

import ir.briravik.network.ResponseHelper;
import ir.briravik.d.request.BaseRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.entity.a.g;
import org.json.JSONObject;

public final class MultipartNetworkRequest extends o implements ResponseHandler {

    private u<JSONObject> listener = null;
    /**
     * Initialised before the constructor body runs, so addParts can fill it.
     */
    g multipartEntity = new g(org.apache.http.entity.a.d.b, Charset.forName("UTF-8"));
    private final BaseRequest sourceRequest;
    private com.android.a.a.o errorListener;

    @Override
    public final void a(Object response) {
        JSONObject jsonResponse = (JSONObject) response;
        if (!ResponseHelper.handleJsonResponse(jsonResponse, this.sourceRequest, this.errorListener)) {
            this.listener.a(jsonResponse);
        }
    }

    public MultipartNetworkRequest(String authToken, u<JSONObject> responseListener, t errorListener, BaseRequest sourceRequest, Map<String, org.apache.http.entity.a.a.b_2> map) {
        super(1, authToken, errorListener);
        this.listener = responseListener;
        this.sourceRequest = sourceRequest;
        addParts(map);
    }

    public MultipartNetworkRequest(String authToken, BaseRequest sourceRequest, com.android.a.a.o errorListener, Map<String, org.apache.http.entity.a.a.b_2> map) {
        super(1, authToken, null);
        this.sourceRequest = sourceRequest;
        this.errorListener = errorListener;
        addParts(map);
    }

    // Adds every map entry to the multipart entity as a named form part.
    private void addParts(Map<String, org.apache.http.entity.a.a.b_2> map) {
        // An empty map leaves the entity with no parts; a null map throws.
        for (String name : map.keySet()) {
            g entity = this.multipartEntity;
            org.apache.http.entity.a.a.c_2 contentBody = map.get(name);
            org.apache.http.entity.a.a_2 formBodyPart = new org.apache.http.entity.a.a_2(name, contentBody);
            // Parts are appended in map iteration order, one per name, and b is set once any part
            // exists.
            entity.a.a.add(formBodyPart);
            entity.b = true;
        }
    }

    @Override
    public final String d() {
        // Taken from the same entity that writes the body in e(), so header and body agree.
        return this.multipartEntity.getContentType().getValue();
    }

    @Override
    public final byte[] e() throws com.android.a.a_2 {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // An IOException is only logged, and whatever bytes were written so far are returned.
            this.multipartEntity.writeTo(bos);
        } catch (IOException e) {
            aa.c("IOException writing to ByteArrayOutputStream");
        }
        return bos.toByteArray();
    }

    @Override
    protected final s<JSONObject> a(l response) {
        return ResponseHelper.parseResponse(response, this.sourceRequest, false, "files");
    }

    @Override
    public final o<JSONObject> getRequest() {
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
