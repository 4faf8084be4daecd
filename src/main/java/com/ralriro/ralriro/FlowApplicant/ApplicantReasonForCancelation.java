/*
 * Dialog that asks the applicant why a meeting was cancelled and saves the reason. Its model must
 * be a Meeting. Saving sends that meeting's ID and the text from txtReason through MeetingWrapper,
 * closes the dialog and shows a thank-you label.
 */
package com.ralriro.ralriro.FlowApplicant;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralriro.ralriro.Base.GTDialogFragment;
import com.ralriro.ralriro.Managers.CurrentUserManager;
import com.ralriro.ralriro.Models.Meeting;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Server.MeetingWrapper;
import com.ralriro.ralriro.Utils.GuiFunctions;
import com.loopj.android.http.RequestParams;

/**
 * A simple {@link Fragment} subclass.
 */
public class ApplicantReasonForCancelation extends GTDialogFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView(R.layout.applicant_reason_for_cancelation, inflater);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public ApplicantReasonForCancelation() {
        // Required empty public constructor
    }

    public String getApplicantName()
    {
        // Returns only the first name of the current user's name.
        return GuiFunctions.GetFirstName(CurrentUserManager.getInstance().getUserName());
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Only the save button is handled. Clicks on other views do nothing.
            case R.id.btSave:
                saveReasonForCancelation();
                break;
        }
    }

    private void saveReasonForCancelation()
    {
        RequestParams params=new RequestParams();
        params.put("meetingID",((Meeting)getModel().get()).ID);
        params.put("reason",getValueFromView(R.id.txtReason));

        // The third argument is null. The dialog closes and the thank-you message shows right
        // after this call returns.
        MeetingWrapper.saveReasonForCancellation(((Meeting)getModel().get()).ID,getValueFromView(R.id.txtReason),null);
        dismiss();
        GuiFunctions.ShowMessage(GuiFunctions.GetLabel("ThankYou"));
    }
}
