// Stand-in for the Facebook SDK: nobody is signed in, so there is no profile.
package com.facebook;

public class Profile {
    public static Profile getCurrentProfile() {
        // Always null here; the SDK gives the signed-in user's profile.
        return null;
    }
}
