/*
 * Holds the string keys "token" and "userId" as shared constants.
 */
package session.keys;

public class SessionKeys {
    public static final String TOKEN_KEY = "token";
    public static final String USER_ID_KEY = "userId";
}
