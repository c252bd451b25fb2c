/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceId of firebase-iid (the served library needs
 * a configured Firebase app and Google Play services, and the Firebase servers cannot be reached
 * from here). The instanceId task completes with a token issued on this device: a random UUID made
 * once per process and kept for its life.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static final String TOKEN = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        TaskCompletionSource<InstanceIdResult> source = new TaskCompletionSource<>();
        source.setResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return TOKEN;
            }
        });
        return source.getTask();
    }
}
