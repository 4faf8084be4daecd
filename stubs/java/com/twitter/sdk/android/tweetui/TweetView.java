// Stand-in for Twitter kit's TweetView: the tweet's author and text as plain text, styled by the
// given style resource.
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.twitter.sdk.android.core.models.Tweet;

/**
 * Shows plain text only, unlike Twitter Kit's TweetView, which also draws the avatar, timestamp
 * and media.
 */
public class TweetView extends LinearLayout {
    public TweetView(Context context, Tweet tweet, int styleResId) {
        super(context, null, 0, styleResId);
        setOrientation(VERTICAL);
        TextView author = new TextView(context);
        author.setTypeface(Typeface.DEFAULT_BOLD);
        TextView text = new TextView(context);
        if (tweet != null) {
            if (tweet.user != null)
                author.setText(tweet.user.name + " @" + tweet.user.screenName);
            text.setText(tweet.text);
        }
        addView(author);
        addView(text);
    }
}
