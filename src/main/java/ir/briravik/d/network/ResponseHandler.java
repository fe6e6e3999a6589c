package ir.briravik.d.network;

import com.android.volley.Request;

/**
 * Every shown implementation returns itself from getRequest.
 */
public interface ResponseHandler<T> {

    // Shares its name and signature with the request's response delivery method.
    void deliverResponse(T response);

    Request<T> getRequest();
}
