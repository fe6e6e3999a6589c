package ir.briravik.network;

import af.briravik.R;

import android.content.Context;
import android.os.Build;

import com.android.volley.toolbox.HurlStack;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import ir.briravik.app.BriravikApp;
import ir.briravik.d.request.BaseRequest;
import ir.briravik.util.DeviceInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * All connections come from OkHttp, so the socket factory set in updateSslContext applies to every
 * request.
 */
public final class BriravikHttpStack extends HurlStack {

  private final OkHttpClient okHttpClient;
  private final OkUrlFactory urlFactory;
  private boolean trustDefaultCerts = true;
  private BaseRequest currentRequest;

  @Override
  protected final HttpURLConnection createConnection(final URL url) throws IOException {
    return urlFactory.open(url);
  }

  /**
   * Loads the bundled certificates from R.raw.briravik with KEY_STORE_PASSWORD.
   */
  private static KeyStore loadKeyStore(final Context context) throws GeneralSecurityException {
    final KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
    final InputStream in = context.getResources().openRawResource(R.raw.briravik);
    try {
      try {
        ks.load(in, KEY_STORE_PASSWORD.toCharArray());
      } finally {
        in.close();
      }
    } catch (Exception ignored) {
      // Failures while loading or closing leave the key store as it is
    }
    return ks;
  }

  /**
   * @param request the request the SSL context is set up for
   * @param forceUpdate should we force the update even if new request is not different from previous
   *                    request which is updated last time
   * @return True if the context was rebuilt, otherwise false.
   */
  public synchronized boolean updateSslContext(final BaseRequest request,
      final boolean forceUpdate) {
    // Rebuilding only for a different request stops the same request from flipping the trust set
    // again.
    if (request != currentRequest || forceUpdate) {
      try {
        final SSLContext sslContext = SSLContext.getInstance(TLS);
        // From SDK 14 on, alternate between system plus bundled certificates and bundled ones only
        if (DeviceInfo.isSdkAtLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
          if (trustDefaultCerts) {
            final TrustManagerFactory trustManagerFactory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null); // Use the system's default trust store
            final TrustManager[] defaultTrustManagers = trustManagerFactory.getTrustManagers();
            final TrustManager[] customTrustManagers = createTrustManagers();
            final List<TrustManager> trustManagerList =
                new ArrayList<>(defaultTrustManagers.length + customTrustManagers.length);
            Collections.addAll(trustManagerList, defaultTrustManagers);
            Collections.addAll(trustManagerList, customTrustManagers);
            sslContext.init(null,
                trustManagerList.toArray(new TrustManager[trustManagerList.size()]), null);
          } else {
            sslContext.init(null, createTrustManagers(), null);
          }
        } else {
          // Below SDK 14 only bundled certificates are trusted; the flag still flips but has no
          // effect here.
          sslContext.init(null, createTrustManagers(), new SecureRandom());
        }
        okHttpClient.setSslSocketFactory(sslContext.getSocketFactory());
        currentRequest = request;
        // The flag and currentRequest change only after a successful build; a
        // GeneralSecurityException leaves both unchanged and returns false.
        trustDefaultCerts = !trustDefaultCerts;
      } catch (GeneralSecurityException exception) {
        exception.printStackTrace();
        return false;
      }
      return true;
    }
    return false;
  }

  /**
   * The returned trust managers trust only certificates from the bundled key store.
   */
  private static TrustManager[] createTrustManagers() throws GeneralSecurityException {
    final KeyStore certsStore = loadKeyStore(BriravikApp.getInstance());

    TrustManagerFactory tmf =
        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    tmf.init(certsStore);
    return tmf.getTrustManagers();
  }

  private BriravikHttpStack(final OkHttpClient googleHttpClient) {
    this.okHttpClient = googleHttpClient;
    this.urlFactory = new OkUrlFactory(googleHttpClient);
    // A forced build with a null request gives the client an SSL context before its first
    // connection.
    updateSslContext(null, true);
  }

  public BriravikHttpStack() {
    this(new OkHttpClient());
  }

  private static final String TLS = "TLS";
  private static final String KEY_STORE_PASSWORD = "KEYSTORE_PASSWORD_PLACEHOLDER";
}
