// Stand-in for Firebase's InstanceIdResult: the id and push token of an instance.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
