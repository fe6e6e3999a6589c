package ir.briravik.notification;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.onesignal.ai;
import com.onesignal.ay;

import ir.briravik.app.BriravikApp;
import ir.briravik.controller.DeepLinkIntents;
import ir.briravik.util.BazaarIntents;

import org.json.JSONException;
import org.json.JSONObject;

public final class NotificationOpenHandler implements ay {

    private Context context;

    public NotificationOpenHandler(Context context) {
        this.context = context;
    }

    @Override
    public final void a(ai openedResult) {
        JSONObject data = openedResult.a.d.d;
        if (data != null) {
            // param defaults to an empty object when absent; an empty or missing action ends
            // handling without launching anything.
            String action = data.has("action") ? data.optString("action") : null;
            JSONObject param = data.has("param") ? data.optJSONObject("param") : new JSONObject();
            if (TextUtils.isEmpty(action))
                return;
            Intent intent = null;
            String uri = null;
            try {
                intent = new Intent();
                if (action == null) {
                    return;
                }
                // The url action sets no package, so the system picks which app handles the
                // address.
                if (action.equals("url")) {
                    uri = param.getString("url");
                    intent.setData(Uri.parse(uri));
                    intent.setAction(Intent.ACTION_VIEW);
                } else {
                    // Map the push action to an in-app deep link
                    switch (action) {
                        case "meta_update":
                        case "update":
                        case "new_post":
                        case "chat":
                        case "my_posts":
                            uri = "briravik_af://" + action + "/";
                            break;
                        case "category":
                            uri = "briravik_af://" + action + "/?catId=" + param.getString("catId");
                            break;
                        case "view":
                            // The view action uses the host v rather than the action name.
                            uri = "briravik_af://v/?token=" + param.getString("token");
                            break;
                        case "manage":
                            uri = "briravik_af://" + action + "/?mng_token=" + param.getString("mng_token");
                            break;
                        case "webview":
                            // Uri.encode keeps characters such as & or spaces in the value inside
                            // a single query parameter.
                            uri = "briravik_af://" + action + "/?page_name=" + Uri.encode(param.getString("url"));
                            break;
                        case "dialog":
                            uri = "briravik_af://" + action + "/?text=" + Uri.encode(param.getString("text"));
                            break;
                        default:
                            // Unknown actions open the bare scheme with no host.
                            uri = "briravik_af://";
                            break;
                    }
                    intent.setData(Uri.parse(uri));
                    intent.setAction(Intent.ACTION_VIEW);
                    // In-app deep links are limited to the "af.briravik" package.
                    intent.setPackage("af.briravik");
                }
            } catch (JSONException e) {
                // getString throws when a required param key is missing, and the handler then
                // returns without launching.
                return;
            }

            BazaarIntents.setPreferredPackage(intent);
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
            // application context rather than an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            BriravikApp.getInstance().startActivity(intent);

        } else {
            Intent uri = DeepLinkIntents.homeIntent();
            // The home intent gets only NEW_TASK, which a start from the application context
            // needs.
            uri.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BriravikApp.getInstance().startActivity(uri);
        }
    }
}
