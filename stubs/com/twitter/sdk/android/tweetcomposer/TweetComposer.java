// Stand-in for Twitter's TweetComposer (not served): the composer is a plain text share intent.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;

public class TweetComposer {
    public static class Builder {
        private String text = "";

        public Builder(Context context) {
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Intent createIntent() {
            // Any app that takes plain text may answer, where the real builder targets the Twitter
            // app or its web composer.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            return intent;
        }
    }
}
