/* Stand-in for Firebase Cloud Messaging's FirebaseMessaging: hands out a registration token made once per process. */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final String token = UUID.randomUUID().toString();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * An already successful task holding this process's token.
     */
    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
