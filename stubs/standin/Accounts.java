package standin;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import org.json.JSONObject;

/**
 * Stand-in for the backend's sign-in (JSON-RPC authenticate and confirm at JSONRPC_AUTH): a phone
 * asks for a code, which this stand-in issues and keeps for the caller to read (codeFor: the SMS
 * a person would get); the code and phone confirmed give a session token, by which the
 * Authorization header of later calls names the user.
 */
public final class Accounts {

    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, Integer> codes = new HashMap<>();
    private static final Map<String, String> sessions = new HashMap<>();

    private Accounts() {
    }

    static void install() {
        JsonRpc.method("authenticate", call -> {
            String phone = call.params.getString(0);
            synchronized (Accounts.class) {
                codes.put(phone, 10000 + random.nextInt(90000));
            }
            return JsonRpc.error(0);
        });
        JsonRpc.method("confirm", call -> {
            int code = call.params.getInt(0);
            String phone = call.params.getString(1);
            synchronized (Accounts.class) {
                Integer issued = codes.get(phone);
                if (issued == null || issued != code) {
                    return JsonRpc.error(400);
                }
                codes.remove(phone);
                String token = UUID.randomUUID().toString();
                sessions.put(token, phone);
                return new JSONObject().put("error", 0).put("token", token);
            }
        });
    }

    /** The code last issued to phone and not yet confirmed, or null: what its SMS would say. */
    public static synchronized Integer codeFor(String phone) {
        return codes.get(phone);
    }

    /** Ends the session of token if it is phone's; whether it did. */
    static synchronized boolean revoke(String token, String phone) {
        return sessions.remove(token, phone);
    }

    /** The phone whose session token is given, or null. */
    public static synchronized String userOf(String token) {
        return token == null ? null : sessions.get(token);
    }
}
