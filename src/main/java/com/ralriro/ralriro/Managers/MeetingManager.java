/*
 * Process-wide singleton caching the current user's meetings in a map keyed by meeting ID and
 * notifying listeners when the cache is cleared or reloaded. loadMeetingsForUser fetches through
 * UserProfileWrapper and rebuilds the cache in an onSuccess continuation, which runs only if the
 * task succeeds, so a failed fetch leaves the old meetings in place.
 */
package com.ralriro.ralriro.Managers;

import bolts.Continuation;
import bolts.Task;

import com.ralriro.ralriro.Models.Meeting;
import com.ralriro.ralriro.Server.UserProfileWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingManager {
    private static MeetingManager s_instance = null;

    public static synchronized MeetingManager getInstance() {

        if (s_instance == null) {

            s_instance = new MeetingManager();

        }

        return s_instance;
    }

    HashMap<Integer, Meeting> mMeetings = new HashMap<>();

    public Meeting getMeeting(Integer id) {

        if (mMeetings.containsKey(id))
            return mMeetings.get(id);

        return null;
    }

    /**
     * Returns the map's live values view, so it reflects later reloads and clears.
     */
    public Collection<Meeting> getMeetings() {

        return mMeetings.values();
    }

    public void clear() {

        mMeetings.clear();

        notifyListeners();

    }

    public void loadMeetingsForUser() {

        Task<JSONArray> task = UserProfileWrapper.getMeetingsForUser(null);

        task.onSuccess(new Continuation<JSONArray, Void>() {

            @Override
            public Void then(Task<JSONArray> task) throws Exception {

                if (mMeetings != null)
                    mMeetings.clear();
                else
                    mMeetings = new HashMap<>();

                // The cache is emptied before parsing; a JSONException stops the loop with the
                // meetings parsed so far kept, and listeners are still notified. When two meetings
                // share an ID, the later one wins.
                try {
                    JSONArray meetingData = task.getResult();

                    for (int i = 0; i < meetingData.length(); i++) {

                        JSONObject jMeet = (JSONObject) meetingData.get(i);

                        Meeting meeting = new Meeting(jMeet);

                        mMeetings.put(meeting.ID, meeting);

                    }
                } catch (JSONException e) {
                }

                notifyListeners();

                return null;
            }
        });
    }

    List<OnMeetingsUpdated> mListeners = new ArrayList<>();

    public void addListener(OnMeetingsUpdated listener) {
        mListeners.add(listener);
    }

    public void removeListener(OnMeetingsUpdated listener) {
        mListeners.remove(listener);
    }

    public void notifyListeners() {

        for (OnMeetingsUpdated listener : mListeners) {
            listener.onMeetingsUpdated();
        }
    }

    public interface OnMeetingsUpdated {

        void onMeetingsUpdated();

    }

}
