// Stand-in for Twitter kit's entry point: keeps the configuration; tweets come from the app's own
// server, so nothing else is set up.
package com.twitter.sdk.android.core;

public class Twitter {
    static TwitterConfig config;

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
    }
}
