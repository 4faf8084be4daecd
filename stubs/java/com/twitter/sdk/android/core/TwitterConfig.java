// Stand-in for Twitter kit's TwitterConfig: the settings Twitter.initialize takes.
package com.twitter.sdk.android.core;

import android.content.Context;

public class TwitterConfig {
    final Context context;
    final DefaultLogger logger;

    TwitterConfig(Context context, DefaultLogger logger) {
        this.context = context;
        this.logger = logger;
    }

    public static class Builder {
        private final Context context;
        private DefaultLogger logger;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder logger(DefaultLogger logger) {
            this.logger = logger;
            return this;
        }

        public TwitterConfig build() {
            return new TwitterConfig(context, logger);
        }
    }
}
