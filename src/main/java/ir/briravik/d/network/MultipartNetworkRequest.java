/*
 * Uploads named byte-array parts as one multipart POST body and passes the JSON reply through
 * ResponseHelper with the source request. The constructors copy the map into a MultipartEntity.
 * Volley then asks for the content type and body, which both come from that entity. ResponseHelper
 * parses the reply, and delivery and errors go through it before any listener sees them. One
 * constructor takes Volley listeners; the other takes a RequestFuture.
 */
package ir.briravik.d.network;

import com.android.volley.VolleyLog;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import ir.briravik.network.ResponseHelper;
import ir.briravik.d.request.BaseRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONObject;

public final class MultipartNetworkRequest extends Request implements ResponseHandler {

    /**
     * Called directly in deliverResponse, since base Request has no listener of its own; stays
     * null in the RequestFuture constructor.
     */
    private Response.Listener<JSONObject> listener = null;
    /**
     * Browser-compatible mode in UTF-8; the null boundary lets the entity choose one, which then
     * appears in both the content type and the body.
     */
    MultipartEntity multipartEntity = new MultipartEntity(org.apache.http.entity.mime.HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
    /**
     * Passed to every ResponseHelper call.
     */
    private final BaseRequest sourceRequest;
    /**
     * Set only by the RequestFuture constructor.
     */
    private com.android.volley.toolbox.RequestFuture errorListener;

    @Override
    public final void deliverResponse(Object response) {
        // Volley hands over the Object returned by parseNetworkResponse, which is a JSONObject
        // here.
        JSONObject jsonResponse = (JSONObject) response;
        // The listener runs only when ResponseHelper returns false.
        if (!ResponseHelper.handleJsonResponse(jsonResponse, this.sourceRequest, this.errorListener)) {
            this.listener.onResponse(jsonResponse);
        }
    }

    public MultipartNetworkRequest(String authToken, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener, BaseRequest sourceRequest, Map<String, org.apache.http.entity.mime.content.ByteArrayBody> map) {
        // Method 1 is Volley's POST; the first argument is the request URL.
        super(1, authToken, errorListener);
        this.listener = responseListener;
        this.sourceRequest = sourceRequest;
        // Parts are added once, during construction, so later changes to the map do not reach the
        // body.
        addParts(map);
    }

    public MultipartNetworkRequest(String authToken, BaseRequest sourceRequest, com.android.volley.toolbox.RequestFuture errorListener, Map<String, org.apache.http.entity.mime.content.ByteArrayBody> map) {
        // Same POST setup, but with no Volley error listener.
        super(1, authToken, null);
        this.sourceRequest = sourceRequest;
        this.errorListener = errorListener;
        addParts(map);
    }

    // Adds every map entry to the multipart entity as a named form part.
    private void addParts(Map<String, org.apache.http.entity.mime.content.ByteArrayBody> map) {
        for (String name : map.keySet()) {
            MultipartEntity entity = this.multipartEntity;
            org.apache.http.entity.mime.content.ContentBody contentBody = map.get(name);
            org.apache.http.entity.mime.FormBodyPart formBodyPart = new org.apache.http.entity.mime.FormBodyPart(name, contentBody);
            // Parts are appended in map iteration order, one per name.
            entity.addPart(formBodyPart);
        }
    }

    @Override
    public final String getBodyContentType() {
        // Taken from the same entity that writes the body in getBody(), so header and body agree.
        return this.multipartEntity.getContentType().getValue();
    }

    @Override
    public final byte[] getBody() throws com.android.volley.AuthFailureError {
        // The whole entity is buffered in memory before sending.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            this.multipartEntity.writeTo(bos);
        } catch (IOException e) {
            // On failure only a log line is written, and whatever bytes reached the buffer are
            // still returned.
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
        }
        return bos.toByteArray();
    }

    @Override
    protected final Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // ResponseHelper gets a false flag and the key "files", unlike the JSON-RPC request.
        return ResponseHelper.parseResponse(response, this.sourceRequest, false, "files");
    }

    @Override
    public final Request<JSONObject> getRequest() {
        // Lets the handler be queued as a Volley request.
        return this;
    }

    @Override
    public final void deliverError(VolleyError error) {
        if (!ResponseHelper.handleErrorResponse(error, this.sourceRequest, this.errorListener)) {
            // Falls back to Volley's delivery only when ResponseHelper does not take the error.
            super.deliverError(error);
        }
    }

    @Override
    public final Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
        // Same ResponseHelper header map as the JSON-RPC request.
        return ResponseHelper.buildHeaders();
    }
}
