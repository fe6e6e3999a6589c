package ir.briravik.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import ir.briravik.app.BriravikApp;

/**
 * This class is used to manage the user authentication states. This class provides utility methods for user sessions.
 */
public final class AuthManager {

	/**
	 * Created lazily from preferences on first access and shared for the rest of the process.
	 */
	private static AuthSession session;

	/**
	 * Utility method to get the current session.
	 *
	 * @return the current session.
	 */
	public static AuthSession getSession() {
		if (session == null) {
			session = new AuthSession(getPrefs());
		}
		return session;
	}

	/**
	 * Utility method to get the auth token within the session.
	 *
	 * @return current active auth token available.
	 */
	public static String getActiveToken() {
		final AuthSession session = getSession();
		// A non-empty one-time token takes precedence over the stored auth token.
		return !TextUtils.isEmpty(session.oneTimeToken) ? session.oneTimeToken : session.authToken;
	}

	/**
	 * Utility method to get the formatted phone.
	 *
	 * @return current logged in user's phone with a leading zero.
	 */
	public static String getFormattedPhone() {
		// With no phone stored, this returns just "0".
		return "0" + getSession().phone;
	}

	/**
	 * Utility method to get the authentication state.
	 *
	 * @return current authentication state.
	 */
	public static AuthState getState() {
		final AuthSession session = getSession();
		// A one-time token overrides the stored state, so isAuthenticated is false while one is
		// set, even for an AUTHENTICATED session.
		return !TextUtils.isEmpty(session.oneTimeToken) ? AuthState.ONE_TIME_AUTHENTICATED : session.state;
	}

	/**
	 * Utility method to check if there is an authenticated user session.
	 *
	 * @return true if there is.
	 */
	public static boolean isAuthenticated() {
		return getState() == AuthState.AUTHENTICATED;
	}

	/**
	 * Updates the current session with the given phone number.
	 *
	 * @param number
	 *            phone number to be set.
	 */
	public static void startPhoneRequest(String number) {
		// The null token keeps the existing auth token.
		getSession().updateSession(getPrefs(), AuthState.PHONE_REQUEST_SENT, number, null);
	}

	/**
	 * Updates the current session with the given auth token.
	 *
	 * @param authToken
	 *            new auth token.
	 */
	public static void authenticate(String authToken) {
		// The null phone keeps the phone set by startPhoneRequest. This call triggers
		// onAuthenticated.
		getSession().updateSession(getPrefs(), AuthState.AUTHENTICATED, null, authToken);
	}

	/**
	 * Clears the current session data.
	 */
	public static void logout() {
		final AuthSession session = getSession();
		final SharedPreferences prefs = getPrefs();

		// oneTimeToken and email are not reset in memory.
		session.state = AuthState.ANONYMOUS;
		session.authToken = "";
		session.phone = "";

		// destroy the authentication data.
		prefs.edit().putString("state", session.state.name()).remove("phone").remove("auth_token").remove("pucui").remove("pucnn")
				.remove("pucau").remove("purbzcslg").apply();
		// Listeners run after the in-memory reset, so they see an anonymous session.
		for (final AuthListener listener : session.listeners) {
			listener.onLoggedOut();
		}
	}

	/**
	 * Gets the shared preferences holding the user session.
	 *
	 * @return the session preferences.
	 */
	public static SharedPreferences getPrefs() {
		return BriravikApp.getInstance().getSharedPreferences("briravik.global.user.pref", Context.MODE_PRIVATE);
	}

	/**
	 * Gets the session token which is cached in preferences or null if it does not exist.
	 *
	 * @return token, or null.
	 */
	public static String getCachedToken() {
		// Called only so the session is loaded; the returned value comes directly from
		// preferences.
		getSession();
		return AuthSession.getCachedToken(getPrefs());
	}

	/**
	 * Stores the session token in preferences.
	 *
	 * @param token
	 *            token to cache.
	 */
	public static void setCachedToken(String token) {
		getSession();
		getPrefs().edit().putString("purbzcslg", token).commit();
	}

	/**
	 * Stores the session ticket in preferences.
	 *
	 * @param ticket
	 *            ticket to cache.
	 */
	public static void setCachedTicket(String ticket) {
		getSession();
		getPrefs().edit().putString("pucnn", ticket).apply();
	}

	/**
	 * Gets the user id.
	 *
	 * @return the current visitor's id, null if there isn't one.
	 */
	public static String getCachedUserId() {
		getSession();
		return getPrefs().getString("pucui", null);
	}

}
