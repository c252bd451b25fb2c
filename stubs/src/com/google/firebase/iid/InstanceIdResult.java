/*
 * Stand-in for com.google.firebase.iid.InstanceIdResult of firebase-iid (the served library needs a
 * configured Firebase app and Google Play services): the result of FirebaseInstanceId's instanceId
 * task, carrying the push token.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
