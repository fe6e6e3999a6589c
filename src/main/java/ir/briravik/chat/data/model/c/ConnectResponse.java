/*
 * Parses a connect reply from JSON into a status and, on success, a token, a server list, an
 * optional user and an optional message. The parsed status replaces the one passed in. "disabled"
 * reads only a message, and any other status reads a reason into errorMessage. A JSONException is
 * printed; fields filled before it stay, and the rest keep their defaults.
 */
package ir.briravik.chat.data.model.c;

import java.util.ArrayList;
import java.util.List;

import ir.briravik.chat.data.model.Peer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ConnectResponse extends BaseResponse {
    public String token;
    public List<String> servers;
    public Peer user;
    private String message = null;

    public ConnectResponse(String status, String errorMessage) {
        super(status, errorMessage);
    }

    public ConnectResponse(String result, String status, String errorMessage) {
        super(status, errorMessage);
        try {
            JSONObject jsonObject = new JSONObject(result);
            this.status = jsonObject.getString("status");
            // Case order does not affect matching: an unknown status such as "x" falls to default
            // and needs a reason key, while "disabled" skips that key.
            switch (this.status) {
                case "ok":
                    token = jsonObject.getString("token");
                    servers = new ArrayList<>();
                    JSONArray jsonArray = jsonObject.getJSONArray("servers");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        servers.add(jsonArray.get(i).toString());
                    }
                    if (jsonObject.optJSONObject("user") != null) {
                        user = new Peer(jsonObject.optJSONObject("user"));
                    } else {
                        user = null;
                    }
                    // isNull is true for a missing key as well as for JSON null, so message stays
                    // null in both cases.
                    if (!jsonObject.isNull("message")) {
                        message = jsonObject.optString("message");
                    }

                    break;
                case "error":
                default:
                    this.errorMessage = jsonObject.getString("reason");
                    break;

                case "disabled":
                    message = jsonObject.optString("message");
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
