/* Stand-in for the Facebook SDK's LoginManager: every login succeeds, with a random access token kept until logOut. */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;
    private AccessToken accessToken;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * The last callback registered receives the result of each later logIn.
     */
    public synchronized void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Reports success to the registered callback, posted to the main thread as a result coming
     * back from the SDK's screen would be. The token is made on the first login and reused until
     * logOut. The permissions are ignored.
     */
    public synchronized void logIn(Activity activity, Collection<String> permissions) {
        if (accessToken == null) {
            accessToken = new AccessToken(UUID.randomUUID().toString().replace("-", ""));
        }
        FacebookCallback<LoginResult> target = callback;
        LoginResult result = new LoginResult(accessToken);
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(() -> target.onSuccess(result));
        }
    }

    /**
     * Forgets the token, so the next logIn makes a new one.
     */
    public synchronized void logOut() {
        accessToken = null;
    }
}
