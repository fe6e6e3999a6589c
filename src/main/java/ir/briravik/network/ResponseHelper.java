/*
 * Static helpers used by BaseRequest around Volley. parseResponse stores any auth token from the
 * headers, extracts the object under objectKey and optionally caches it. handleJsonResponse routes
 * a result to a blocking future or reports error-800 results to the listener. handleErrorResponse
 * may retry after an SSL failure. buildHeaders adds the user agent and the auth token.
 */
package ir.briravik.network;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;

import ir.briravik.auth.AuthManager;
import ir.briravik.auth.AuthSession;
import ir.briravik.auth.AuthState;
import ir.briravik.download.MetaUpdater;
import ir.briravik.d.request.BaseRequest;
import ir.briravik.util.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseHelper {

  private static boolean isErrorResponse(final JSONObject responseJson) throws JSONException {
    // A missing error field gives false, and a non-numeric one throws JSONException.
    return responseJson.has("error") && responseJson.getInt("error") == 800;
  }

  public static <T> Response<T> parseResponse(final NetworkResponse response, final BaseRequest request,
      final boolean cacheRequest, final String objectKey) {
    try {
      // Decodes with the platform default charset before trimming.
      final String jsonString = new String(response.data).trim();
      if (response.headers.containsKey("HTTP_AUTHORIZATION")) {
        final String authorizationHeader = response.headers.get("HTTP_AUTHORIZATION");

        final AuthSession session = AuthManager.getSession();
        final SharedPreferences prefs = AuthManager.getPrefs();
        if (!TextUtils.isEmpty(authorizationHeader)) {
          // Stored without the "Basic " prefix, which buildHeaders adds back, and an empty header
          // leaves the token unchanged.
          session.authToken = authorizationHeader.replace("Basic ", "");
          prefs.edit().putString("auth_token", session.authToken).apply();
        }
      }
      final JSONObject responseJson = new JSONObject(jsonString);
      if (responseJson.has(objectKey)) {
        JSONObject resultJson;
        // We check the data to be JSONObject if it's object, otherwise it's a jsonArray and we
        // wrap it inside a responseJson with 'list' key
        if (responseJson.optJSONObject(objectKey) != null) {
          resultJson = responseJson.getJSONObject(objectKey);
        } else {
          resultJson = new JSONObject();
          resultJson.put("list", responseJson.getJSONArray(objectKey));
          resultJson.put("error", responseJson.optInt("error"));
        }
        // Error-800 results are still returned as success but are never cached.
        if (!isErrorResponse(resultJson)) {
          if (cacheRequest) {
            ResponseCache.cacheResult(request, resultJson);
          }
        }
        return Response.success((T) resultJson, null);
      } else {
        // A missing objectKey, and any exception such as invalid JSON, gives a bare VolleyError
        // with no network response.
        return Response.error(new VolleyError());
      }
    } catch (Exception e) {
      return Response.error(new VolleyError());
    }
  }

  public static <T> boolean handleJsonResponse(final JSONObject resultJson, final BaseRequest request,
      final RequestFuture<JSONObject> syncListener) {
    try {
      if (syncListener != null) {
        // The future receives every result, error-800 ones included.
        syncListener.onResponse(resultJson);
        return true;
      } else {
        if (isErrorResponse(resultJson)) {
          final String token;
          // Null is passed when no captcha_token is present.
          if (resultJson.has("captcha_token")) {
            token = resultJson.getString("captcha_token");
          } else {
            token = null;
          }
          request.listener.onStringResponse(request.requestMethod, token);
          return true;
        }
      }
    } catch (JSONException jsonEx) {
      return false;
    }
    // False means nothing handled the result, as with a non-error result and no future.
    return false;
  }

  public static boolean handleErrorResponse(final VolleyError error, final BaseRequest request,
      final RequestFuture syncListener) {
    // Status 700 triggers a metadata check whether or not the error is handled below.
    if (error.networkResponse != null && error.networkResponse.statusCode == 700) {
      MetaUpdater.checkNow(true);
    }

    if (syncListener != null) {
      syncListener.onErrorResponse(error);
    } else {
      // updateSslContext returns false for the same request unless forced, so a request is resent
      // at most once after its handshake failure, which prevents an endless loop.
      if (error.getCause() instanceof SSLHandshakeException && ApiClient.getInstance().httpStack
          .updateSslContext(request, false)) {
        ApiClient.getInstance().enqueue(request);
      } else {
        return false;
      }
    }
    return true;
  }

  public static Map<String, String> buildHeaders()
      throws AuthFailureError {
    final Map<String, String> headers = new HashMap<>();
    final DeviceInfo deviceInfo = DeviceInfo.getInstance();

    if (deviceInfo.userAgent == null) {
      // The user agent is filled lazily the first time headers are built.
      deviceInfo.updateUserAgent();
    }

    headers.put("http.useragent", deviceInfo.userAgent);

    // The token is sent only in these two states; otherwise there is no Authorization header.
    if (AuthManager.getState() == AuthState.AUTHENTICATED
        || AuthManager.getState() == AuthState.ONE_TIME_AUTHENTICATED) {
      headers.put("Authorization", "Basic " + AuthManager.getActiveToken());
    }
    return headers;
  }
}
