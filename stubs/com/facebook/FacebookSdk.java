// Stand-in for the Facebook SDK (a sign-in service is not rebuilt): LoginManager opens the login
// screen, and its result, handed to CallbackManager, carries the user; GraphRequest answers from it.
// The SDK's settings change nothing here.
package com.facebook;

public final class FacebookSdk {
    public static void setIsDebugEnabled(boolean enabled) {
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
    }

    public static void fullyInitialize() {
    }
}
