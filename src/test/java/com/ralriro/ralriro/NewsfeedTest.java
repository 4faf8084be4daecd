/*
 * Checks the applicant's newsfeed. After sign-in and launch, the toolbar's newsfeed button shows a
 * list whose first row is a meeting and whose last row is a tweet, and tapping the meeting opens
 * its details. details() finds a MeetingDetails fragment that has a view. scrolledTo() scrolls
 * before asking for a view holder, because positions that are not bound have none.
 */
package com.ralriro.ralriro;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.ralriro.ralriro.Meetings.MeetingDetails;
import com.ralriro.ralriro.Meetings.MeetingViewItemInNewsfeed;
import com.ralriro.ralriro.NewPredictorFlow.Newsfeed.TweeterDisplayItem;
import com.ralriro.ralriro.NewPredictorFlow.PredictorFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** The applicant's newsfeed: meetings, then tweets; a meeting opens its details. */
@RunWith(RobolectricTestRunner.class)
public class NewsfeedTest {

    static MeetingDetails details(PredictorFlow flow) {
        for (Fragment f : flow.getSupportFragmentManager().getFragments())
            if (f instanceof MeetingDetails && f.getView() != null) return (MeetingDetails) f;
        return null;
    }

    static RecyclerView.ViewHolder scrolledTo(RecyclerView list, int position) {
        list.scrollToPosition(position);
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void newsfeedShowsMeetingsThenTweetsAndOpensAMeeting() throws Exception {
        App.signIn("applicant@example.com", "applicant123");
        App app = new App();
        app.launch(new Intent(Intent.ACTION_MAIN));
        PredictorFlow flow = (PredictorFlow) app.follow(30000);
        flow.findViewById(R.id.btToolBarNewsfeed).performClick();
        // An array lets the wait's lambda store the list it found for the lines after it.
        RecyclerView[] list = {null};
        // Waits for more than three items and at least one bound child, so rows can be read right
        // away.
        assertTrue("feed", App.idle(() -> (list[0] = flow.findViewById(R.id.newsfeedRecyclerView)) != null
                && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() > 3 && list[0].getChildCount() > 0, 20000));

        // The newest meeting first (the seed's 7002, in two days), the coach's name on it.
        RecyclerView.ViewHolder first = list[0].findViewHolderForAdapterPosition(0);
        assertTrue(first instanceof MeetingViewItemInNewsfeed);
        String row = App.text(first.itemView);
        assertTrue(row, row.contains("Admissions strategy session") && row.contains("Dana Levi"));

        // The tweets come last, each as its author and text.
        int last = list[0].getAdapter().getItemCount() - 1;
        // Repeating the scroll inside the wait gives the last row time to bind. The check takes an
        // "@" in its text as the tweet author.
        assertTrue("tweet", App.idle(() -> scrolledTo(list[0], last) instanceof TweeterDisplayItem
                && App.text(list[0].findViewHolderForAdapterPosition(last).itemView).contains("@"), 10000));

        // A tap on a meeting opens its details (with the coach).
        App.idle(() -> scrolledTo(list[0], 0) != null, 5000);
        // After scrolling back to the top, the first row is the meeting again and its clickable
        // layout is tapped.
        list[0].findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.meetingClickableLayout).performClick();
        assertTrue("details", App.idle(() -> details(flow) != null, 10000));
        // The details page must show the coach's name.
        assertTrue(App.text(details(flow).getView()).contains("Dana Levi"));
    }
}
