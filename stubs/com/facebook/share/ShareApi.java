// Stand-in for the Facebook SDK: a direct post needs a signed-in user, and there is none.
package com.facebook.share;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareLinkContent;

public class ShareApi {
    public static void share(ShareLinkContent content, FacebookCallback<Sharer.Result> callback) {
        // Always fails here; the SDK posts through the Graph API.
        callback.onError(new FacebookException("Nobody is signed in"));
    }
}
