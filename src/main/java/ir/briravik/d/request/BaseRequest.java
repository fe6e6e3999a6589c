package ir.briravik.d.request;

import com.android.a.a.o;
import com.android.a.t;
import com.android.a.u;
import com.android.a.z;

import ir.briravik.app.BriravikApp;
import ir.briravik.network.ApiMethod;
import ir.briravik.network.RequestCallback;
import ir.briravik.d.network.ResponseHandler;

/**
 * Serves as its own t and u, forwarding errors and responses to listener together with
 * requestMethod.
 */
public abstract class BaseRequest<T> implements t, u<T> {

    public final ApiMethod requestMethod;
    public RequestCallback listener;

    public BaseRequest(ApiMethod requestMethod) {
        this(requestMethod, null);
    }

    public BaseRequest(ApiMethod requestMethod, RequestCallback listener) {
        this.requestMethod = requestMethod;
        this.listener = listener;
    }

    @Override
    public final void a(z error) {
        // listener is null after the one-argument constructor, so it must be assigned before
        // either outcome arrives.
        listener.onFailure(requestMethod, error);
    }

    public abstract ResponseHandler<T> createRequest();

    public abstract ResponseHandler<T> createRequestWithCallback(o errorListener);

    protected final String getAuthToken() {
        // The token is stored under the endpoint as key; null when nothing is saved.
        return BriravikApp.getInstance().getSharedPreferences("briravik.pref", 0).getString(requestMethod.endpoint, null);
    }

    public abstract String getCacheKey();

    @Override
    public final void a(T response) {
        listener.onSuccess(requestMethod, response);
    }
}
