package ir.briravik.d.network;

import com.android.a.o;

/**
 * Every shown implementation returns itself from getRequest.
 */
public interface ResponseHandler<T> {

    // Shares its name and signature with the request's response delivery method.
    void a(T response);

    o<T> getRequest();
}
