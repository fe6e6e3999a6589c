package ir.briravik.auth;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Holds the current state of the session.
 */
@SuppressLint("CommitPrefEdits")
public final class AuthSession {

	/**
	 * Current state of the session.
	 */
	public AuthState state;

	/**
	 * Current token, may be empty depending on the state.
	 */
	public String authToken;

	/**
	 * Current logged in phone, may be empty depending on the state.
	 */
	public String phone;

	/**
	 * Current logged in email
	 */
	public String email;

	/**
	 * Current one time token, may be null depending on the state.
	 */
	public String oneTimeToken;

	// internal listeners
	public ArrayList<AuthListener> listeners;

	AuthSession(SharedPreferences prefs) {
		// valueOf throws IllegalArgumentException if the stored name matches no constant, so state
		// names must stay stable.
		this.state = AuthState.valueOf(prefs.getString("state", AuthState.ANONYMOUS.name()));
		this.authToken = prefs.getString("auth_token", "");
		this.phone = prefs.getString("phone", "");
		this.email = prefs.getString("email", "");
		// oneTimeToken is not read from preferences, so it is null after every load.
		this.listeners = new ArrayList<AuthListener>();
	}

	/**
	 * Updates the session and saves it into the shared preferences.
	 *
	 * @param prefs
	 *            preferences to save the changes.
	 * @param state
	 *            new state to set.
	 * @param phone
	 *            new phone to set. Empty strings are ignored.
	 * @param authToken
	 *            new auth token to set. Empty strings are ignored.
	 */
	protected final void updateSession(SharedPreferences prefs, AuthState state, String phone, String authToken) {
		// The state is always replaced. A null or empty phone or token keeps the previous value.
		this.state = state;
		if (!TextUtils.isEmpty(authToken)) {
			this.authToken = authToken;
		}
		if (!TextUtils.isEmpty(phone)) {
			this.phone = phone;
		}
		// Only the state, phone and token are written here; email is left as it is.
		prefs.edit().putString("state", this.state.name()).putString("phone", this.phone)
				.putString("auth_token", this.authToken).apply();

		// Only AUTHENTICATED notifies listeners, and only after apply() has queued the write.
		// Other states change without callbacks.
		if (state == AuthState.AUTHENTICATED) { // trigger authenticated listeners.
			for (AuthListener listener : this.listeners) {
				listener.onAuthenticated();
			}
		}

	}

	/**
	 * Utility method to get the session token from the given shared preferences.
	 *
	 * @param prefs
	 *            where the token should be retrieved.
	 * @return token or null if it does not exist.
	 */
	public static String getCachedToken(SharedPreferences prefs) {
		// Reads the key that setCachedToken writes. Returns null when it is absent.
		return prefs.getString("purbzcslg", null);
	}

	/**
	 * Utility method to get the session ticket from the given shared preferences.
	 *
	 * @param prefs
	 *            where the ticket should be retrieved.
	 * @return ticket or null if it does not exist.
	 */
	public static String getCachedTicket(SharedPreferences prefs) {
		return prefs.getString("pucnn", null);
	}
}
