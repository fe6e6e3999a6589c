/*
 * Sends API requests through one shared Volley queue and answers from the file cache when it can.
 * initialize2 must run once before getInstance, which throws until then. enqueue and execute both
 * ask ResponseCache first and only go to the network on a miss: enqueue hands the result to the
 * request's ResponseHandler asynchronously, while execute blocks on a RequestFuture for up to 30
 * seconds. cancelAll drops queued requests by tag. httpStack is shared with ResponseHelper, which
 * rebuilds its SSL context after handshake failures.
 */
package ir.briravik.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;

import ir.briravik.d.request.BaseRequest;
import ir.briravik.d.network.ResponseHandler;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP Client
 */
public final class ApiClient {

  /**
   * Set once by initialize2 and never cleared, so a second initialize2 call throws.
   */
  private static ApiClient instance = null;

  private final RequestQueue requestQueue;

  /**
   * Package-private so that ResponseHelper.handleErrorResponse can call updateSslContext after an
   * SSL handshake failure.
   */
  final BriravikHttpStack httpStack;

  private ApiClient(Context context) {
    httpStack = new BriravikHttpStack();
    // Every request on this queue goes out through httpStack, so an SSL context it rebuilds
    // applies to later requests too.
    requestQueue = Volley.newRequestQueue(context, httpStack);
  }

  public static ApiClient getInstance() {
    if (instance == null) {
      throw new IllegalStateException("Did you call initialize()");
    }
    return instance;
  }

  public static void initialize2(final Context context) {
    if (instance != null) {
      throw new IllegalStateException("You already called initialize()");
    }
    instance = new ApiClient(context);
  }

  public static boolean isNetworkAvailable(Context context) {
    ConnectivityManager connectivityManager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // A missing active network yields null, which counts as unavailable.
    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
  }

  public final <T> void enqueue(final BaseRequest<T> request) {
    JSONObject resultJson = null;
    try {
      // A cache file that cannot be parsed is logged and treated as a miss.
      resultJson = ResponseCache.getCachedResult(request);
    } catch (JSONException e) {
      Log.e(getClass().getSimpleName(), "", e);
    }
    final ResponseHandler<T> briravikRequest = request.createRequest();
    if (resultJson != null) {
      // A cache hit goes straight to the handler, so it is never queued, tagged or retried.
      briravikRequest.deliverResponse((T) resultJson);
    } else {
      // Tagging with the BaseRequest lets cancelAll's filter match it by identity, hash code or
      // requestMethod.
      briravikRequest.getRequest().setTag(request);
      // Each attempt waits up to 30000 ms, and the method's maxRetries applies: 0 means one
      // attempt only, and the default is 3.
      briravikRequest.getRequest().setRetryPolicy(new DefaultRetryPolicy(v1_timeoutMs,
          request.requestMethod.maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
      requestQueue.add(briravikRequest.getRequest());
    }
  }

  public final <T> T execute(final BaseRequest<T> request)
      throws InterruptedException, ExecutionException, TimeoutException {
    // Milliseconds pair with v1_timeoutMs, so the wait is capped at 30 seconds.
    return executeBlocking(request, TimeUnit.MILLISECONDS);
  }

  /**
   * Used both as the Volley per-attempt timeout in enqueue and as the blocking wait in
   * executeBlocking.
   */
  private static final int v1_timeoutMs = 30000;

  private <T> T executeBlocking(final BaseRequest<T> request, final TimeUnit timeUnit)
      throws InterruptedException, ExecutionException, TimeoutException {
    T result;

    try {
      result = (T) ResponseCache.getCachedResult(request);
      if (result != null) {
        return result;
      }
    } catch (JSONException e) {
      Log.e(getClass().getSimpleName(), "", e);
    }
    final RequestFuture<JSONObject> future = RequestFuture.newFuture();
    // The callback variant routes the parsed result into the future instead of to a listener.
    final ResponseHandler<T> briravikRequest = request.createRequestWithCallback(
        future);
    requestQueue.add(briravikRequest.getRequest());
    // Throws TimeoutException after 30 s and ExecutionException when an error reaches the future.
    result = (T) future.get(v1_timeoutMs, timeUnit);
    if (result != null) {
      return result;
    }
    // A null result becomes an exception, so callers never receive null.
    throw new RuntimeException("null response");
  }

  /**
   * A null array cancels nothing, and nested collections are flattened by recursion.
   */
  public final void cancelAll(final Object... tags) {
    if (tags != null) {
      for (final Object tag : tags) {
        if (tag instanceof java.util.Collection) {
          // A list of tags, as BaseActivity keeps them, cancels each of them.
          cancelAll(((java.util.Collection<?>) tag).toArray());
        } else if (tag != null) {
          final RequestQueue queue = this.requestQueue;
          if (tag == null) {
            throw new IllegalArgumentException("Cannot cancelAll with a null tag");
          }
          // Cancels every queued request carrying this tag
          queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(final Request<?> queuedRequest) {
              // A tag names a request by itself, its hash code (as callers keep it) or its method.
              final Object queued = queuedRequest.getTag();
              // For example, passing ApiMethod.POST_LIST cancels every queued request of that
              // method, because enum values are compared by reference.
              return queued instanceof BaseRequest && (tag.equals(queued)
                  || tag.equals(queued.hashCode()) || tag == ((BaseRequest) queued).requestMethod);
            }
          });
        }
      }
    }
  }
}
