// Stand-in for Firebase's InstanceIdResult: the push token of an instance.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
