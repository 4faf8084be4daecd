/*
 * Shows the tweets held by NewsfeedManager in a recycler, one TweeterDisplayItem per entry.
 * onCreateView inflates the layout, finds the recycler and initialises the Twitter SDK with debug
 * logging; a failure there is only printed. Between onResume and onPause the fragment is
 * registered with the manager, so each newsfeedUpdated callback rebinds the recycler to the
 * manager's current collection. onResume draws what is already held before asking the manager for
 * fresh data.
 */
package com.ralriro.ralriro.NewPredictorFlow.Newsfeed;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralriro.ralriro.Base.GTPageFragment;
import com.ralriro.ralriro.Base.GTRecyclerView;
import com.ralriro.ralriro.Managers.NewsfeedManager;
import com.ralriro.ralriro.R;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class Newsfeed extends GTPageFragment implements NewsfeedManager.OnNewsfeedChanged {

    /**
     * Set in onCreateView, which runs before onResume, so it exists before any update callback can
     * arrive.
     */
    GTRecyclerView gtRecyclerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView(R.layout.newsfeed, inflater);
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // The recycler is looked up first, so a failed Twitter initialisation still leaves it set.
        gtRecyclerView = (GTRecyclerView) findItemById(R.id.newsfeedRecyclerView);
        try {
            TwitterConfig config = new TwitterConfig.Builder(getContext())
                    .logger(new DefaultLogger(Log.DEBUG))
                    .build();
            Twitter.initialize(config);

        } catch (Exception e) {
            e.printStackTrace();
        }
        setPageTitle("[Newsfeed]");

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        NewsfeedManager.getInstance().addListener(this);
        // Draws the cached collection at once, so the list is not empty while getData runs.
        newsfeedUpdated();
        NewsfeedManager.getInstance().getData(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        // After this, updates no longer reach a paused fragment.
        NewsfeedManager.getInstance().removeListener(this);

    }

    @Override
    public void newsfeedUpdated() {
        ArrayList feed = NewsfeedManager.getInstance().getNewsfeedCollection();
        // Rebinds the whole list on each update rather than patching it, and notifyDataSetChanged
        // then redraws every row.
        gtRecyclerView.set(TweeterDisplayItem.class, new WeakReference<List>(feed), this, this);

        gtRecyclerView.getAdapter().notifyDataSetChanged();
    }

}
