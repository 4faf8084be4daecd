// Stand-in for Twitter kit's Tweet model, parsed by Gson from Twitter's JSON names: the fields the
// app sorts by and shows.
package com.twitter.sdk.android.core.models;

import com.google.gson.annotations.SerializedName;

/**
 * Holds only three of Twitter Kit's Tweet fields; the others, such as id, are not read.
 */
public class Tweet {
    @SerializedName("created_at")
    public String createdAt;

    @SerializedName("text")
    public String text;

    @SerializedName("user")
    public User user;
}
