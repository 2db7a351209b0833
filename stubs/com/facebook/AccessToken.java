// Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): nobody is signed in.
package com.facebook;

import java.util.Set;

public abstract class AccessToken {
    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public abstract Set<String> getPermissions();
}
