// Stand-in for Twitter kit's User model: the author fields a tweet is shown with (Twitter's JSON
// names).
package com.twitter.sdk.android.core.models;

import com.google.gson.annotations.SerializedName;

/**
 * Holds only two of Twitter Kit's User fields; the others, such as id, are not read.
 */
public class User {
    @SerializedName("name")
    public String name;

    @SerializedName("screen_name")
    public String screenName;
}
