// Stand-in for the Facebook SDK: see FacebookSdk. A token is the logged-in user's; it holds what
// the login screen gave of that user, for GraphRequest to answer with.
package com.facebook;

import java.util.Date;

public class AccessToken {
    private static AccessToken current;

    final String userId;
    final String name;
    final String pictureUrl;
    private final Date expires;

    public AccessToken(String userId, String name, String pictureUrl, Date expires) {
        this.userId = userId;
        this.name = name;
        this.pictureUrl = pictureUrl;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }
}
