package eu.raldenix.client.oidc;

import java.util.List;

/**
 * Keeps one refresh token per username, and updating replaces it. getStoredRefreshToken returns
 * null when nothing is stored for that username.
 */
public interface ITokenStorage {

	/**
	 * @return The username of all stored sessions
	 */
	List<String> getUsernames();

	/**
	 * Get a stored refresh token for the given username
	 * 
	 * @param username
	 *            The username for that the refresh token is meant
	 * @return refresh token or null if no refresh token is stored for this username
	 */
	String getStoredRefreshToken(String username);

	/**
	 * Update the refresh token of the given username
	 * 
	 * @param username
	 *            The username for that the refresh token is meant
	 * @param refreshToken
	 *            The new refresh token to be stored
	 */
	void updateStoredRefreshToken(String username, String refreshToken);
}
