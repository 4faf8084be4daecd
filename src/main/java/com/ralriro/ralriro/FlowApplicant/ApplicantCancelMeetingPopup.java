/*
 * Shows a dialog built from the applicant_cancel_meeting_popup layout, handed to setView before
 * the base onCreateView returns the view; it adds no behavior of its own.
 */
package com.ralriro.ralriro.FlowApplicant;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralriro.ralriro.Base.GTDialogFragment;
import com.ralriro.ralriro.R;

public class ApplicantCancelMeetingPopup extends GTDialogFragment {


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setView(R.layout.applicant_cancel_meeting_popup,inflater);

        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
