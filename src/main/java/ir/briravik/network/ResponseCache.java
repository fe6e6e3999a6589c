/*
 * Keeps JSON results as files named by the request's cache key plus ".json" in the app cache
 * directory. cacheResult overwrites the file, and getCachedResult parses it back only while its
 * last-modified time is within the method's cacheTtl, otherwise returning null. Requests with a
 * null cache key are neither stored nor read.
 */
package ir.briravik.network;

import android.content.Context;
import android.util.Log;

import ir.briravik.app.BriravikApp;
import ir.briravik.d.request.BaseRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseCache {

  static JSONObject getCachedResult(final BaseRequest request) throws JSONException {
    JSONObject storedResult = null;
    if (request.getCacheKey() != null) {
      final String fileName = request.getCacheKey() + ".json";
      final Context context = BriravikApp.getInstance();
      // Null here means the TTL is not positive, or the file is missing or expired.
      final File file = readNonExpiredCacheFile(fileName, context, request.requestMethod.cacheTtl);

      if (file != null) {
        BufferedReader reader = null;
        try {
          final StringBuilder builder = new StringBuilder();
          reader = new BufferedReader(new FileReader(file));
          String line;
          // Lines are joined without separators, which is enough because cacheResult writes the
          // JSON on one line.
          while ((line = reader.readLine()) != null) {
            builder.append(line);
          }
          // Malformed contents throw JSONException to the caller, and ApiClient logs it as a miss.
          storedResult = new JSONObject(builder.toString());
        } catch (IOException e) {
          // A read failure is logged and yields null, which is a cache miss.
          Log.e(ResponseCache.class.getName(), "getCachedResult", e);
        } finally {
          if (reader != null) {
            try {
              reader.close();
            } catch (IOException e) {
              Log.e(ResponseCache.class.getName(), "getCachedResult, closing reader", e);
            }
          }
        }
      }
    }
    return storedResult;
  }

  private static File readNonExpiredCacheFile(final String fileName, final Context context, final int ttl) {
    File file = null;
    if (ttl > 0) {
      file = new File(context.getCacheDir(), fileName);
      final long currentTime = System.currentTimeMillis();
      // For VIEW_POST, with a TTL of 120000, a file written 119999 ms ago is used, while one
      // written 120000 ms ago is dropped.
      if (!file.exists() || currentTime - file.lastModified() >= ttl) {
        file = null;
      }
    }
    return file;
  }

  public static void cacheResult(final BaseRequest request, final JSONObject responseJson) {
    if (request.getCacheKey() != null) {
      final String fileName = request.getCacheKey() + ".json";

      final Context context = BriravikApp.getInstance();
      final File file = new File(context.getCacheDir(), fileName);
      OutputStreamWriter writer = null;
      try {
        // Without append mode the old copy is replaced, and the fresh modified time restarts the
        // TTL.
        writer = new OutputStreamWriter(new FileOutputStream(file));
        writer.write(responseJson.toString());
      } catch (IOException e) {
        Log.e(ResponseCache.class.getName(), "cacheResult", e);
      } finally {
        if (writer != null) {
          try {
            writer.close();
          } catch (IOException e) {
            Log.e(ResponseCache.class.getName(), "cacheResult, closing writer", e);
          }
        }
      }
    }
  }
}
