package com.facebook;

/**
 * Stand-in for the Facebook login SDK's AccessToken (a sign-in service): the token that the
 * stand-in login (FacebookActivity) made, kept as the current one for the app's process.
 */
public class AccessToken {

    private static AccessToken current;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    /** Tokens of the stand-in do not expire. */
    public boolean isExpired() {
        return false;
    }
}
