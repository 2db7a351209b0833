// Stand-in for the Facebook SDK's share dialog: hands the link to a share app started for a
// result. The CallbackManager routes that result back: RESULT_OK with a post id is a success,
// anything else a cancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public static final int REQUEST_CODE = 64206;
    public static final String EXTRA_POST_ID = "post_id";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<? extends ShareLinkContent> contentType) {
        // Always true here; the SDK checks whether the Facebook app or its web dialog can show
        // this content.
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.register(REQUEST_CODE, new CallbackManager.ResultHandler() {
            public void onActivityResult(int resultCode, Intent data) {
                String postId = data == null ? null : data.getStringExtra(EXTRA_POST_ID);
                if (resultCode == Activity.RESULT_OK && postId != null) {
                    callback.onSuccess(new Sharer.Result(postId));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void show(ShareLinkContent content) {
        // Opens a generic send chooser rather than the SDK's Facebook dialog, so any share app can
        // take it.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, content.title);
        intent.putExtra(Intent.EXTRA_TEXT, content.description + " " + content.url);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
