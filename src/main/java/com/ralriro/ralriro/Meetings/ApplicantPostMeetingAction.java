/*
 * Offers the applicant three follow-ups after a meeting and closes itself once one is picked. The
 * layout is inflated through the base dialog's setView. A button tap then opens the service list
 * for the meeting's coach, moves the flow to the applicant's home page, or moves it to the page
 * for meeting a coach.
 */
package com.ralriro.ralriro.Meetings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralriro.ralriro.Base.BaseActivity;
import com.ralriro.ralriro.Base.FlowActivity;
import com.ralriro.ralriro.Base.GTDialogFragment;
import com.ralriro.ralriro.Models.GTEnumerators;
import com.ralriro.ralriro.Models.Meeting;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Utils.GuiFunctions;

public class ApplicantPostMeetingAction extends GTDialogFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView(R.layout.applicant_post_meeting_action,inflater);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btWithThisCoach:
                GuiFunctions.showServiceList(((Meeting)getModel().get()).CoachUserID, (BaseActivity)getActivity());
                break;
            case R.id.btNo:
                ((FlowActivity)getActivity()).setPage(GTEnumerators.applicantPages.MY_RALRIRO);
                break;
            case R.id.btWithOtherCoach:
                ((FlowActivity)getActivity()).setPage(GTEnumerators.applicantPages.MEET_COACH);
                break;
        }
        // Runs for any click, including ids outside the three cases, so every tap closes the
        // dialog.
        dismiss();
    }
}
