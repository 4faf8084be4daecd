/*
 * Shows the current user's meetings, split into Upcoming, Ended and Canceled tabs, and for
 * applicants a predictor chart that can be paged through older predictions. Meetings come from the
 * MeetingManager singleton. This fragment registers as its listener while resumed, and every
 * update or socket stage report re-runs SortMeetings, which re-buckets all meetings by statusID
 * and refills the three recycler views. setModel reads Globals.intentData to pick a meeting whose
 * details open automatically once the list loads, optionally going straight to confirmation.
 * startIndex is shared by the prediction buttons and GetPrediction to choose which stored
 * prediction is fetched.
 */
package com.ralriro.ralriro.Meetings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.google.gson.JsonObject;
import com.ralriro.ralriro.Affiliates.AffiliateButton;
import com.ralriro.ralriro.Base.FlowActivity;
import com.ralriro.ralriro.Base.GTPageFragment;
import com.ralriro.ralriro.Base.GTRecyclerView;
import com.ralriro.ralriro.FlowApplicant.ApplicantNoMeetingFragment;
import com.ralriro.ralriro.FlowCoach.CoachNoMeetingsFragment;
import com.ralriro.ralriro.GuiElements.GTCircularChart;
import com.ralriro.ralriro.GuiElements.TabSelector;
import com.ralriro.ralriro.Listeners.gtOnItemSelectedListener;
import com.ralriro.ralriro.Listeners.gtOnScrollListener;
import com.ralriro.ralriro.Managers.CurrentUserManager;
import com.ralriro.ralriro.Managers.MeetingManager;
import com.ralriro.ralriro.Models.AffiliateResultModel;
import com.ralriro.ralriro.Models.ApplicantModel;
import com.ralriro.ralriro.Models.GTDateTime;
import com.ralriro.ralriro.Models.GTEnumerators;
import com.ralriro.ralriro.Models.Meeting;
import com.ralriro.ralriro.Models.Predictor.PredictionForExistingData;
import com.ralriro.ralriro.Models.Predictor.PredictorSchoolResult;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Server.PredictorWrapper;
import com.ralriro.ralriro.Socket.DataReceivedListener;
import com.ralriro.ralriro.Utils.Globals;
import com.ralriro.ralriro.Utils.GuiFunctions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.joda.time.LocalDate;

public class MeetingsLists extends GTPageFragment implements MeetingManager.OnMeetingsUpdated {
    SwipeRefreshLayout swipeLayout;
    GTRecyclerView upcomingRecyclerView;
    GTRecyclerView passedRecyclerView;
    GTRecyclerView canceledRecyclerView;
    TabSelector tabSelector;

    ArrayList<Meeting> upcomingMeetings = new ArrayList<Meeting>();
    ArrayList<Meeting> nonApprovedMeetings = new ArrayList<Meeting>();
    ArrayList<Meeting> passedMeetings = new ArrayList<Meeting>();
    ArrayList<Meeting> canceledMeetings = new ArrayList<Meeting>();

    Button btNext, btPrevious;
    /**
     * Index of the prediction being shown, where 0 is the newest; Previous increases it and Next
     * decreases it.
     */
    int startIndex = 0;

    //This param is set before showing the meetings list, to know when
    // to open that meeting's details straight away when loading the list
    public int selectedMeetingID;


    // Indication for going straight to confirm meeting
    boolean confirmMeeting;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean isCoach = CurrentUserManager.getInstance().getIsCoach();

        if (getActivity() instanceof FlowActivity) {
            FlowActivity activity = (FlowActivity) getActivity();
            // Coaches and applicants use separate page enumerations, so the progress indicator
            // takes the MY_RALRIRO ordinal from the one matching the current role.
            activity.setProgressBarIndicator(isCoach ? GTEnumerators.coachPages.MY_RALRIRO.ordinal() : GTEnumerators.applicantPages.MY_RALRIRO.ordinal());
        }

        setView(R.layout.meetings_lists, inflater);

        // The placeholder shown when there are no meetings differs by role, and coaches also lose
        // the secondary title and title line.
        if (!isCoach) {
            ApplicantNoMeetingFragment applicantNoMeeting = new ApplicantNoMeetingFragment();
            showFragment(applicantNoMeeting, R.id.noMeetingsContainer);
        } else {
            CoachNoMeetingsFragment coachNoMeeting = new CoachNoMeetingsFragment();
            showFragment(coachNoMeeting, R.id.noMeetingsContainer);

            findItemById(R.id.secondaryTitle).setVisibility(View.GONE);
            findItemById(R.id.titleLine).setVisibility(View.INVISIBLE);
        }

        tabSelector = (TabSelector)findItemById(R.id.tabSelector);
        tabSelector.setItems(new String[]{"Upcoming", "Ended", "Canceled"});
        tabSelector.setOnItemSelectedListener(new gtOnItemSelectedListener() {
            @Override
            public void onItemSelected(Object sender, int index) {
                // A tab's list becomes visible only when the manager already holds at least one
                // meeting; otherwise all three stay hidden, leaving the no-meetings placeholder in
                // view.
                boolean loaded = MeetingManager.getInstance().getMeetings() != null && MeetingManager.getInstance().getMeetings().size() > 0;
                upcomingRecyclerView.setVisibility(loaded && index == 0 ? View.VISIBLE : View.GONE);
                passedRecyclerView.setVisibility(loaded && index == 1 ? View.VISIBLE : View.GONE);
                canceledRecyclerView.setVisibility(loaded && index == 2 ? View.VISIBLE : View.GONE);
            }
        });

        dataReceivedListener = new DataReceivedListener() {
            @Override public void onDataReceived(String room, String event, JsonObject data) {
                switch (event) {
                    case "MeetingStageReport":
                        UpdateMeeting(data);
                        break;
                }
            }
        };

        // Stage reports for meetings arrive over the shared socket and are applied through
        // UpdateMeeting.
        Globals.socket.setOnDataReceivedListener(dataReceivedListener);

        SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh passes false, but GetMeetings still reloads because
                // swipeLayout.isRefreshing() is true at that point.
                GetMeetings(false);
            }
        };

        swipeLayout = (SwipeRefreshLayout) findItemById(R.id.swipeLayout);
        swipeLayout.setOnRefreshListener(refreshListener);

        upcomingRecyclerView = (GTRecyclerView)findItemById(R.id.upcomingMeetingsContainer);
        passedRecyclerView = (GTRecyclerView)findItemById(R.id.passedMeetingsContainer);
        canceledRecyclerView = (GTRecyclerView)findItemById(R.id.canceledMeetingsContainer);


        gtOnScrollListener scrollListener = new gtOnScrollListener() {
            @Override
            public void onScrolled(int dx, int dy) {
                // The state changes only when it differs from the scroll direction: scrolling with
                // dy > 0 disables pull-to-refresh, and dy <= 0 enables it again.
                if (dy > 0 && swipeLayout.isEnabled() || dy <= 0 && !swipeLayout.isEnabled()) {
                    swipeLayout.setEnabled(dy <=0);
                }
            }
        };

        upcomingRecyclerView.setOnScrollListener(scrollListener);
        passedRecyclerView.setOnScrollListener(scrollListener);
        canceledRecyclerView.setOnScrollListener(scrollListener);

        btPrevious = (Button) findItemById(R.id.btPrevious);
        btNext = (Button) findItemById(R.id.btNext);
        btPrevious.setText("< " + GuiFunctions.GetLabel("Previous"));
        btPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Previous moves to an older prediction by raising the index; whether the button
                // is visible is decided in setPredictorSchoolResult from totalResults.
                startIndex++;
                GetPrediction();
            }
        });

        btNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next stops at index 0, the newest prediction, and GetPrediction also hides it
                // there.
                if (startIndex > 0) {
                    startIndex--;
                    GetPrediction();
                }
            }
        });

        init();
        setPageTitle("[MyProfile]");

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void init() {
        // Forces a reload from the server on first creation instead of reusing any meetings
        // already cached in MeetingManager.
        GetMeetings(true);

        GetPrediction();

        if (getActivity() instanceof FlowActivity) {
            try {
                // The activity's model is cast to ApplicantModel; if that cast or any step here
                // throws, the exception is only printed and the affiliate area keeps its layout
                // state.
                ArrayList<AffiliateResultModel> affiliates = ((ApplicantModel)((FlowActivity) getActivity()).getModel().get()).Affiliates;
                if (affiliates != null && affiliates.size() > 0) {
                    findItemById(R.id.affiliates).setVisibility(View.VISIBLE);
                    for (AffiliateResultModel model : affiliates) {
                        AffiliateButton affiliate = new AffiliateButton();
                        affiliate.setModel(model);
                        // Each affiliate gets its own button fragment, tagged with its
                        // AffiliateUserID, inside the affiliates container.
                        getFragmentManager().beginTransaction().add(R.id.affiliates, affiliate, Integer.toString(model.AffiliateUserID)).commit();
                    }
                } else {
                    findItemById(R.id.affiliates).setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering on pause means updates that arrive while the fragment is hidden are not
        // delivered; onResume catches up on them.
        MeetingManager.getInstance().removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MeetingManager.getInstance().addListener(this);

        // Re-sorts right away so that meetings changed while paused are shown without waiting for
        // the next update.
        onMeetingsUpdated();
    }

    private void GetPrediction() {
        // Predictions exist only for applicants, so coaches never request them and the prediction
        // section stays as the layout defines it.
        if (CurrentUserManager.getInstance().getIsCoach()) {
            return;
        }

        btNext.setVisibility(startIndex == 0 ? View.GONE : View.VISIBLE);

        // The continuation runs on the UI thread because setPredictorSchoolResult changes views.
        PredictorWrapper.GetPredictionForExistingData(startIndex).onSuccess(new Continuation<PredictionForExistingData, Void>() {
            @Override
            public Void then(Task<PredictionForExistingData> task) throws Exception {
                setPredictorSchoolResult(task.getResult(), startIndex);

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void setPredictorSchoolResult(PredictionForExistingData result, int index) {
        PredictorSchoolResult schoolResult = null;

        try {
            // Only the first school result is shown; if the list is empty or any field is null,
            // the exception is printed and the chart keeps its previous state.
            schoolResult = result.schoolData.SchoolResults.get(0);

            // Previous is shown only when an older prediction exists. For example, with
            // totalResults 3, index 1 shows it and index 2 hides it.
            boolean enablePrevious = index < result.totalResults-1;
            btPrevious.setVisibility(enablePrevious ? View.VISIBLE : View.GONE);

            TextView field = (TextView) findItemById(R.id.lblSchoolField);
            field.setText("("+schoolResult.FieldName+" school)");

            GTCircularChart mark = (GTCircularChart)findItemById(R.id.predictorRoundChart);

            // The date label is the Joda LocalDate's ISO date followed by the 24-hour time of the
            // prediction.
            LocalDate d=new LocalDate(schoolResult.PredictionDate.getDate());

            ((TextView)findItemById(R.id.lblPredictionDate)).
                    setText(d.toString() + " " + schoolResult.PredictionDate.getDate().toString("HH:mm"));

            mark.setVisibility(View.VISIBLE);
            TextView lblSchoolName = (TextView) findItemById(R.id.lblSchoolName);
            lblSchoolName.setText(schoolResult.getDisplayName());
            // The field label is shown only for FieldID 2.
            findItemById(R.id.lblSchoolField).setVisibility(schoolResult.FieldID == 2 ? View.VISIBLE : View.GONE);

            // The chart value is never below 5.0; for example, a prediction of 2.3 is drawn as
            // 5.0, while 62.0 is drawn unchanged.
            double prediction = Math.max(schoolResult.PredictionResult, 5.0);
            mark.setValue(prediction);
            findItemById(R.id.predictionResults).setVisibility(View.VISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void setModel(final Object model)  {
        try {
            if (Globals.intentData != null) {
                if (Globals.intentData.containsKey("meetingID")) {
                    // A meeting ID passed through intent data marks that meeting to have its
                    // details opened once SortMeetings finds it, and a nonzero value also makes
                    // GetMeetings reload.
                    selectedMeetingID = (int)Globals.intentData.get("meetingID");
                }

                if (Globals.intentData.containsKey("action")) {
                    String action = (String)Globals.intentData.get("action");

                    if (!GuiFunctions.IsNullOrEmptyString(action)) {
                        switch (action) {
                            // Only "confirm" changes state here; "feedback", "summary" and any
                            // other action are accepted but do nothing.
                            case "confirm": confirmMeeting = true;
                                break;

                            case "feedback":
                                break;

                            case "summary":
                                break;

                            default:
                                break;
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
   }

    // Applies a meeting stage change reported over the socket, then re-sorts the lists
    private void UpdateMeeting(JsonObject data) {
        // The payload must carry MeetingID, MeetingStageID, MeetingStageText and Date, and the
        // meeting is updated in place inside MeetingManager's collection.
        int meetingID = data.get("MeetingID").getAsInt();
        int statusID = data.get("MeetingStageID").getAsInt();
        String status = data.get("MeetingStageText").getAsString();
        String startDate = data.get("Date").getAsString();

        Meeting meeting = MeetingManager.getInstance().getMeeting(meetingID);
        meeting.statusID = statusID;
        meeting.status = status;
        meeting.StartDate = new GTDateTime(startDate);

        // Socket data may arrive off the UI thread, and SortMeetings changes views, so the re-sort
        // is posted to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SortMeetings();
            }
        });
    }

    private void GetMeetings(boolean forceLoad) {
        boolean loaded = MeetingManager.getInstance().getMeetings() != null && MeetingManager.getInstance().getMeetings().size() > 0;

        // Reloads when forced, during pull-to-refresh, when nothing is cached, or when a pending
        // selected meeting needs fresh data; otherwise it only re-sorts the cached meetings.
        if (forceLoad || swipeLayout.isRefreshing() || !loaded || selectedMeetingID > 0) {
            MeetingManager.getInstance().loadMeetingsForUser();
        } else {
            try {
                SortMeetings();

            } catch (Exception e) {}
        }
    }

    private void SortMeetings() {
        upcomingMeetings.clear();
        passedMeetings.clear();
        canceledMeetings.clear();
        Collection<Meeting> meetings = MeetingManager.getInstance().getMeetings();
        List<Meeting> meetingsArray = new ArrayList<>(meetings);

        if (meetingsArray != null && meetingsArray.size() > 0) {
            findItemById(R.id.noMeetingsContainer).setVisibility(View.GONE);

            // Order all the results by start date, latest first
            Collections.sort(meetingsArray, (a, b) -> b.StartDate.getMillis() > a.StartDate.getMillis() ?
                                1 : b.StartDate.getMillis() < a.StartDate.getMillis() ?
                                -1 : 0);


            for (Meeting meeting : meetingsArray) {
                // Every listed meeting is connected to the socket so that its stage reports reach
                // this fragment's listener.
                meeting.connectToSocket();

                if (meeting.ID == selectedMeetingID) {
                    // ShowMeetingDetails compares against selectedMeetingID for the confirm
                    // action, so the reset to 0 must come after it; the reset also keeps later
                    // re-sorts from reopening the dialog.
                    ShowMeetingDetails(meeting);
                    selectedMeetingID = 0;
                }

                // The checks together put statusID 3 to 10 in Upcoming, 11 and above in Ended, and
                // 2 or below in Canceled; for example, 7 is upcoming, 11 is ended and 2 is
                // canceled.
                if ((meeting.statusID > 6 && meeting.statusID < 11)
                    ||
                    (meeting.statusID <= 6 && meeting.statusID > 2))
                {
                    upcomingMeetings.add(meeting);
                }

                if (meeting.statusID >= 11) {
                    passedMeetings.add(meeting);
                }

                if (meeting.statusID <= 2) {
                    canceledMeetings.add(meeting);
                }
            }

            // Counts are added only to non-empty tabs; for example, three upcoming meetings and no
            // canceled ones give "Upcoming (3)" and "Canceled".
            tabSelector.setItems(new String[] {
                "Upcoming"+(upcomingMeetings.size() > 0 ? (" (" + Integer.toString(upcomingMeetings.size()) +")") : ""),
                    "Ended"+(passedMeetings.size() > 0 ? (" (" + Integer.toString(passedMeetings.size()) +")") : ""),
                    "Canceled"+(canceledMeetings.size() > 0 ? " (" + Integer.toString(canceledMeetings.size()) +")" : "")
            });
            tabSelector.invalidate();
            // All three lists are refilled here, and only the selected tab's list is shown.
            DisplayMeetings((GTRecyclerView)findItemById(R.id.upcomingMeetingsContainer), upcomingMeetings);
            DisplayMeetings((GTRecyclerView)findItemById(R.id.passedMeetingsContainer), passedMeetings);
            DisplayMeetings((GTRecyclerView)findItemById(R.id.canceledMeetingsContainer), canceledMeetings);

            findItemById(R.id.tabSelector).setVisibility(View.VISIBLE);
        } else {
            // With no meetings, all three lists are emptied and hidden so that only the
            // no-meetings placeholder is visible.
            cleanLayout(R.id.upcomingMeetingsContainer);
            cleanLayout(R.id.passedMeetingsContainer);
            cleanLayout(R.id.canceledMeetingsContainer);

            findItemById(R.id.upcomingMeetingsContainer).setVisibility(View.GONE);
            findItemById(R.id.passedMeetingsContainer).setVisibility(View.GONE);
            findItemById(R.id.canceledMeetingsContainer).setVisibility(View.GONE);


            findItemById(R.id.noMeetingsContainer).setVisibility(View.VISIBLE);
        }

        // The loading spinner is hidden in both branches, whether or not any meetings were found.
        findItemById(R.id.loadingMeetingsProgressBar).setVisibility(View.GONE);
        System.gc();
    }

    private void DisplayMeetings(GTRecyclerView container, ArrayList<Meeting> meetings) {
        // The adapter receives the fragment's own list through a WeakReference, so clearing and
        // refilling that list in SortMeetings followed by notifyDataSetChanged updates the view.
        container.set(MeetingViewItem.class, new WeakReference<List>(meetings), this, this);
        container.getAdapter().notifyDataSetChanged();
        // The container is shown only if it is the one at the selected tab's position in the order
        // upcoming, passed, canceled.
        container.setVisibility(container == new GTRecyclerView[]{upcomingRecyclerView, passedRecyclerView, canceledRecyclerView}[tabSelector.getSelectedIndex()] ? View.VISIBLE : View.GONE);
    }

    private void ShowMeetingDetails(Meeting meeting) {
        MeetingDetails meetingDetails = new MeetingDetails();
        meetingDetails.setModel(meeting);

        // Confirmation opens only for the meeting chosen through intent data with the "confirm"
        // action, and the flag is cleared so that it happens once.
        if (meeting.ID == selectedMeetingID && confirmMeeting) {
            confirmMeeting = false;
            meetingDetails.confirmMeetingClicked();
        }
        meetingDetails.show(getFragmentManager(), "Meeting details");
    }

    @Override
    public void onMeetingsUpdated() {
        // Updates that arrive while the fragment is not visible are ignored; onResume re-sorts
        // when it returns.
        if (isVisible()) {
            swipeLayout.setRefreshing(false);
            SortMeetings();
        }
    }

}
