package ir.briravik.auth;

/**
 * Callbacks run synchronously, on whichever thread updates or clears the session.
 */
public interface AuthListener {

	/**
	 * Called when the user has successfully been authenticated.
	 */
	void onAuthenticated();

	/**
	 * Called when the user is logged out.
	 */
	void onLoggedOut();
}
