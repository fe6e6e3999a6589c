/*
 * Four authentication states, stored by name in the session preferences.
 */
package ir.briravik.auth;

public enum AuthState {

	/**
	 * Authentication state.
	 */
	ANONYMOUS, PHONE_REQUEST_SENT, AUTHENTICATED, ONE_TIME_AUTHENTICATED

}
