package standin;

import java.util.HashMap;
import java.util.Map;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the backend's JSON-RPC 2.0 endpoints (the meta's JSONRPC_* urls, all under
 * /jsonrpc/): finds the handler of the request's method, which computes its result from the
 * stand-in's state, and wraps it as {"jsonrpc","id","result"}. A client whose user agent names an
 * older meta version than the one served is answered with HTTP status 700; its submit, with the
 * result {"error":700}, which the app's form answers by reloading the meta.
 */
public final class JsonRpc {

    /** One call: its params, the user its Authorization header names, and headers for the answer. */
    public static final class Call {
        public final String method;
        public final JSONArray params;
        /** The phone of the signed-in user, or null. */
        public final String user;
        public final String authToken;
        final Map<String, String> headers = new HashMap<>();

        Call(String method, JSONArray params, String authToken) {
            this.method = method;
            this.params = params;
            this.authToken = authToken;
            this.user = Accounts.userOf(authToken);
        }

        public void header(String name, String value) {
            headers.put(name, value);
        }
    }

    /** Computes the result (a JSONObject or JSONArray) of one call. */
    public interface Handler {
        Object answer(Call call) throws Exception;
    }

    private static final Map<String, Handler> handlers = new HashMap<>();

    private JsonRpc() {
    }

    static void install() {
        StandIns.route(null, "/jsonrpc/", JsonRpc::handle);
    }

    /** Answers the JSON-RPC method name with handler. */
    static synchronized void method(String name, Handler handler) {
        handlers.put(name, handler);
    }

    private static MockResponse handle(RecordedRequest request) {
        try {
            boolean outdated = Meta.isOutdated(request.getHeader("http.useragent"));
            JSONObject body = new JSONObject(request.getBody().readUtf8());
            String name = body.getString("method");
            if (outdated && !name.equals("submit")) {
                return new MockResponse().setResponseCode(700);
            }
            Handler handler;
            synchronized (JsonRpc.class) {
                handler = handlers.get(name);
            }
            JSONObject reply = new JSONObject().put("jsonrpc", "2.0").put("id", body.opt("id"));
            if (handler == null) {
                reply.put("error", new JSONObject().put("code", -32601).put("message", "Method not found"));
                return new MockResponse().setBody(reply.toString());
            }
            String authorization = request.getHeader("Authorization");
            Call call = new Call(name, body.optJSONArray("params") == null ? new JSONArray() : body.getJSONArray("params"),
                    authorization == null ? null : authorization.replace("Basic ", ""));
            reply.put("result", outdated ? error(700) : handler.answer(call));
            MockResponse response = new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                    .setBody(reply.toString());
            for (Map.Entry<String, String> header : call.headers.entrySet()) {
                response.setHeader(header.getKey(), header.getValue());
            }
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }

    /** {"error": code}, the shape most results start from. */
    public static JSONObject error(int code) {
        try {
            return new JSONObject().put("error", code);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
