// Stand-in for the Facebook SDK's Profile: nobody is signed in here, so there is no current profile.
package com.facebook;

public final class Profile {
    private final String name;

    private Profile(String name) {
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return null;
    }

    public String getName() {
        return name;
    }
}
