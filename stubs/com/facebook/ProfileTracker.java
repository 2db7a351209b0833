// Stand-in for the Facebook SDK: the profile never changes, as nobody signs in.
package com.facebook;

public abstract class ProfileTracker {
    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    /**
     * Empty here; the SDK's version stops listening for profile changes.
     */
    public void stopTracking() {
    }
}
