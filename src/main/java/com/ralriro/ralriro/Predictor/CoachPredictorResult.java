/*
 * Shows one coach as a small card in the predictor results and handles its two buttons. setModel
 * has to run before the view is created, because onCreateView reads coachModel to hide the recent
 * job and education labels when their data is incomplete, and it reads the separator flag set
 * through setSeparatorVisible. View Profile notifies the optional listener and moves the host
 * FlowActivity to the coach profile page. Meet Coach requests coach data when the applicant
 * already has meetings; otherwise it fetches the coach and opens the time-setting page with a new
 * order.
 */
package com.ralriro.ralriro.Predictor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bolts.Continuation;
import bolts.Task;

import com.ralriro.ralriro.Base.FlowActivity;
import com.ralriro.ralriro.Base.GTFragment;
import com.ralriro.ralriro.Listeners.gtOnItemSelectedListener;
import com.ralriro.ralriro.Models.ApplicantModel;
import com.ralriro.ralriro.Models.GTEnumerators;
import com.ralriro.ralriro.Models.OrderModel;
import com.ralriro.ralriro.Models.UserDataModel;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Server.UserProfileWrapper;
import com.ralriro.ralriro.Utils.GuiFunctions;

import org.json.JSONObject;

public class CoachPredictorResult extends GTFragment {
    /**
     * Set only through setModel and read by both onCreateView and onClick, so it must be set
     * before the fragment is shown.
     */
    UserDataModel coachModel;
    /**
     * Optional; a null listener is skipped by each button handler.
     */
    gtOnItemSelectedListener itemSelectedListener;
    /**
     * Defaults to visible; setSeparatorVisible only takes effect if it is called before
     * onCreateView.
     */
    boolean showSeparator = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The layout is set before super.onCreateView is called, and the label lookups below only
        // run after that call has returned the view.
        setView(R.layout.predictor_coach_small, inflater);
        View view = super.onCreateView(inflater, container, savedInstanceState);

        //set texts
        //recent job
        if (coachModel.RecentJob == null ||
                GuiFunctions.IsNullOrEmptyString(coachModel.RecentJob.institute) ||
                GuiFunctions.IsNullOrEmptyString(coachModel.RecentJob.title)) {
            // The job label is hidden unless institute and title are both non-empty; a job with a
            // title but no institute, for example, still hides it.
            findItemById(R.id.lblRecentJob).setVisibility(View.GONE);
        }
        //recent education
        if (coachModel.RecentEducation == null ||
                GuiFunctions.IsNullOrEmptyString(coachModel.RecentEducation.school) ||
                GuiFunctions.IsNullOrEmptyString(coachModel.RecentEducation.degree)) {
            // Same rule as the job label: both school and degree are needed, or the education
            // label is hidden.
            findItemById(R.id.lblRecentEducation).setVisibility(View.GONE);
        }
        //separator
        findItemById(R.id.separator).setVisibility(showSeparator ? View.VISIBLE : View.GONE);

        return view;
    }

    @Override
    public void setModel(Object model) {
        // The cast throws ClassCastException for anything other than a UserDataModel, and the
        // model is stored before the base class receives it.
        coachModel = (UserDataModel) model;
        super.setModel(model);
    }

    public void setSeparatorVisible(boolean visible) {
        showSeparator = visible;
    }

    public String LimitString(String text, int limit) {
        // A null text gives an empty string instead of being passed on to
        // GuiFunctions.LimitString.
        return text != null ? GuiFunctions.LimitString(text, limit) : "";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btViewProfile:
                if (itemSelectedListener != null) {
                    // The listener gets a null item and position 0, so it serves only as a signal
                    // that the card was acted on.
                    itemSelectedListener.onItemSelected(null, 0);
                }
                ((FlowActivity) getActivity()).setPage(GTEnumerators.applicantPages.COACH_PROFILE, coachModel.ID);
                break;
            case R.id.btMeetCoach:
                // The host activity's model is cast to ApplicantModel, and its HasMeetings flag
                // chooses between the two server calls.
                if (((ApplicantModel) ((FlowActivity) getActivity()).getModel().get()).HasMeetings) {
                    UserProfileWrapper.getCoachData(coachModel.ID, this.getActivity());
                } else {
                    // onSuccess runs the continuation only when the lookup succeeds; a failed
                    // lookup neither notifies the listener nor changes the page.
                    UserProfileWrapper.getCoachByID(coachModel.ID, this.getActivity()).onSuccess(new Continuation<JSONObject, Void>() {
                        @Override
                        public Void then(Task<JSONObject> task) {
                            if (itemSelectedListener != null) {
                                itemSelectedListener.onItemSelected(null, 0);
                            }
                            // The coach is rebuilt from the server JSON rather than reusing
                            // coachModel, and it is wrapped in a new OrderModel for the
                            // time-setting page.
                            UserDataModel coach = new UserDataModel(task.getResult());
                            ((FlowActivity) getActivity()).setPage(GTEnumerators.applicantPages.SET_TIME, new OrderModel(coach));
                            return null;
                        }
                    });
                }
                break;
        }
    }

    public void setOnItemSelectedListener(gtOnItemSelectedListener listener) {
        itemSelectedListener = listener;
    }
}
