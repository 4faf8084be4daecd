/*
 * Wraps one newsfeed entry that is either a Meeting or a Tweet. Each constructor sets one field
 * and leaves the other null, so callers tell the kind apart by which getter returns non-null.
 */
package com.ralriro.ralriro.Models;

import com.twitter.sdk.android.core.models.Tweet;

public class NewsfeedItemModel {
    Tweet tweet;
    Meeting meeting;


    public NewsfeedItemModel(Meeting meeting) {
        this.meeting = meeting;
    }

    public NewsfeedItemModel(Tweet tweet) {
        this.tweet = tweet;
    }

    public Meeting getMeeting() {
        return meeting;
    }

    public Tweet getTweet() {
        return tweet;
    }
}
