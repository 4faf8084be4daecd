/*
 * Keeps one shared newsfeed built from a server response that mixes meetings and tweets, and tells
 * registered listeners each time a new feed is ready. getData requests the feed and parses the
 * "Meetings", "Tweets" and "RalriRoTweets" arrays. It puts all meetings first, newest start first,
 * then all tweets, and swaps the finished list in as a whole before calling notifyListeners.
 * loadTweets does the tweet parsing for both tweet arrays. Readers get the list through
 * getNewsfeedCollection, which returns null until the first successful load.
 */
package com.ralriro.ralriro.Managers;

import android.content.Context;

import bolts.Continuation;
import bolts.Task;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralriro.ralriro.Models.Meeting;
import com.ralriro.ralriro.Models.NewsfeedItemModel;
import com.ralriro.ralriro.Server.GenericServerWrapper;
import com.ralriro.ralriro.Utils.GuiFunctions;
import com.twitter.sdk.android.core.models.SafeListAdapter;
import com.twitter.sdk.android.core.models.SafeMapAdapter;
import com.twitter.sdk.android.core.models.Tweet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsfeedManager {
    private static NewsfeedManager s_instance;

    /**
     * getData never edits this list in place; each successful load assigns a freshly built list,
     * so a list already handed to a caller keeps its old contents.
     */
    private ArrayList<NewsfeedItemModel> m_newsfeedCollection;

    /**
     * Listeners are notified in the order they were added; a listener added twice is kept twice
     * and notified once per entry, and removeListener drops only one entry.
     */
    private List<OnNewsfeedChanged> m_listeners = new ArrayList<>();

    private NewsfeedManager() {}

    public ArrayList<NewsfeedItemModel> getNewsfeedCollection() {
        return m_newsfeedCollection;
    }

    /**
     * Returns null for a null object so callers can skip non-object entries; otherwise Gson maps
     * the object's JSON text onto Tweet.
     */
    private Tweet tweetFromJson(JSONObject jsonObject, Gson gson){
        if (jsonObject == null){
            return null;
        }
        return gson.fromJson(jsonObject.toString(), Tweet.class);
    }

    /**
     * Accepts an array whose entries are tweet objects or arrays of tweet objects, one level deep:
     * for example [t1, [t2, t3], 5] yields t1, t2, t3, and the number is skipped. A null array
     * gives an empty list. If any step throws, parsing stops and the tweets gathered so far are
     * returned.
     */
    public ArrayList<Tweet> loadTweets(JSONArray jsonArray){
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new SafeListAdapter())
                .registerTypeAdapterFactory(new SafeMapAdapter())
                .create();

        ArrayList<Tweet> tweets = new ArrayList<>();
        if (jsonArray == null) {
            return tweets;
        }

        try{
            for (int idx = 0; idx < jsonArray.length(); idx++) {
                JSONArray innerArray = jsonArray.optJSONArray(idx);
                if (innerArray == null){
                    Tweet tweet = tweetFromJson(jsonArray.optJSONObject(idx), gson);
                    if (tweet != null) {
                        tweets.add(tweet);
                    }
                }else{
                    for (int innerIdx = 0; innerIdx < innerArray.length(); innerIdx++){
                        Tweet tweet = tweetFromJson(innerArray.optJSONObject(innerIdx), gson);
                        if (tweet != null) {
                            tweets.add(tweet);
                        }
                    }
                }
            }
        }catch(Throwable t){
            // We failed - parsing error
        }

        return tweets;
    }

    public void getData(Context context) {
        GenericServerWrapper.getNewsfeed(context).onSuccess(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) {
                JSONObject items = task.getResult();
                // With no result, the user sees the error text, and the current collection and
                // listeners are left as they were.
                if (task.getError() != null || items == null) {
                    GuiFunctions.ShowMessage("[Error]");
                    return null;
                }
                ArrayList<NewsfeedItemModel> newsfeedCollection = new ArrayList<>();
                final JSONArray meetings = items.optJSONArray("Meetings");
                final JSONArray regularTweets = items.optJSONArray("Tweets");
                final JSONArray officialTweets = items.optJSONArray("RalriRoTweets");

                ArrayList<Meeting> meetingsArray = new ArrayList<>();
                ArrayList<Tweet> tweetsArray = new ArrayList<>();

                // Regular tweets are loaded first and official ones appended, but the sort below
                // mixes them, so the source array does not decide a tweet's position.
                tweetsArray = loadTweets(regularTweets);
                tweetsArray.addAll(loadTweets(officialTweets));
                // Sorts in ascending order of the createdAt text, ignoring case; the strings are
                // compared as text and are not parsed as dates.
                Collections.sort(tweetsArray, new Comparator<Tweet>() {
                    public int compare(Tweet first, Tweet second) {
                        return first.createdAt.compareToIgnoreCase(second.createdAt);
                    }
                });

                if (meetings != null) {
                    for (int idx = 0; idx < meetings.length(); idx++) {
                        meetingsArray.add(new Meeting(meetings.optJSONObject(idx)));
                    }
                }
                // Newest start date first; equal start times compare as equal.
                Collections.sort(meetingsArray, new Comparator<Meeting>() {
                    @Override
                    public int compare(Meeting meetingFirst, Meeting meetingSecond) {
                        return Long.compare(meetingSecond.StartDate.getMillis(), meetingFirst.StartDate.getMillis());
                    }
                });
                // Meetings are added before any tweet, so every meeting appears ahead of the
                // tweets whatever their dates.
                for (Meeting meeting: meetingsArray
                        ) {
                    newsfeedCollection.add(new NewsfeedItemModel(meeting));
                }

                for (Tweet tweet: tweetsArray
                        ) {
                    newsfeedCollection.add(new NewsfeedItemModel(tweet));
                }

                // The list is complete before it is assigned and before listeners are told of the
                // change.
                m_newsfeedCollection = newsfeedCollection;
                notifyListeners();

                return null;
            }
        });
    }

    /**
     * Lazily creates the single instance; synchronized so that concurrent first calls cannot
     * create two.
     */
    public static synchronized NewsfeedManager getInstance() {
        if (s_instance == null) {
            s_instance = new NewsfeedManager();
        }
        return s_instance;
    }

    public interface OnNewsfeedChanged {
        void newsfeedUpdated();
    }

    public void addListener(OnNewsfeedChanged onNewsfeedChanged) {
        m_listeners.add(onNewsfeedChanged);
    }

    public void removeListener(OnNewsfeedChanged onNewsfeedChanged) {
        m_listeners.remove(onNewsfeedChanged);
    }

    public void notifyListeners() {
        // Listeners must not add or remove listeners from inside newsfeedUpdated, because changing
        // the ArrayList during this loop makes its iterator throw ConcurrentModificationException.
        for (OnNewsfeedChanged onNewsfeedChanged : m_listeners) {
            onNewsfeedChanged.newsfeedUpdated();
        }
    }
}
