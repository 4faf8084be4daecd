/*
 * Shows a meeting's summary in a dialog and saves the edited summary back to the server through
 * MeetingWrapper. Init must be called with a meeting ID first: it fetches the summary JSON, wraps
 * it in a MeetingSummaryModel and binds it to the dialog's controls. Clicking the save button
 * sends that same model, with the ID stored by Init, back to the server. If the server reports
 * success, the dialog moves the hosting FlowActivity to the user's MY_RALRIRO page and dismisses
 * itself; otherwise it shows an error message.
 */
package com.ralriro.ralriro.Meetings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bolts.Continuation;
import bolts.Task;

import com.ralriro.ralriro.Base.FlowActivity;
import com.ralriro.ralriro.Base.GTDialogFragment;
import com.ralriro.ralriro.Managers.CurrentUserManager;
import com.ralriro.ralriro.Models.GTEnumerators;
import com.ralriro.ralriro.Models.MeetingSummaryModel;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Server.MeetingWrapper;
import com.ralriro.ralriro.Utils.GuiFunctions;

import org.json.JSONObject;

public class MeetingSummary extends GTDialogFragment {
    int meetingID;
    MeetingSummaryModel meetingSummary;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView(R.layout.meeting_summary, inflater, true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The ID is stored before the request because saveMeetingSummary reuses it, so Init must run
     * before the save button is usable.
     */
    public void Init(int meetingID) {
        this.meetingID = meetingID;

        MeetingWrapper.getMeetingSummary(meetingID, getActivity()).onSuccess(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) throws Exception {
                // The model must be set before setControlsByModel runs, because the controls are
                // filled from that model.
                meetingSummary = new MeetingSummaryModel(task.getResult());
                setModel(meetingSummary);
                setControlsByModel();
                return null;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btSave:
                saveMeetingSummary();
                break;
        }
    }

    private void saveMeetingSummary() {
        // Sends the same model instance that was bound to the controls, so the user's edits are
        // what gets saved.
        MeetingWrapper.saveMeetingSummary(meetingID, meetingSummary, this.getActivity()).onSuccess(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) throws Exception {
                JSONObject result = task.getResult();

                try {
                    // If the "val" key is missing, getBoolean throws, and the catch below ends the
                    // callback with the dialog still open.
                    if (result.getBoolean("val")) {
                        // Cleared only once saved, so a failed save ("val" false) keeps the
                        // model for another try.
                        meetingSummary = null;
                        // Coaches and applicants have separate page enumerations, so the
                        // MY_RALRIRO page must be picked from the one matching the current user.
                        if (CurrentUserManager.getInstance().getIsCoach()) {
                            ((FlowActivity)getActivity()).setPage(GTEnumerators.coachPages.MY_RALRIRO);
                        } else {
                            ((FlowActivity)getActivity()).setPage(GTEnumerators.applicantPages.MY_RALRIRO);
                        }
                        dismiss();
                    } else {
                        GuiFunctions.ShowMessage(GuiFunctions.GetLabel("Error"));
                    }
                } catch (Exception e) {}

                return null;
            }
        });
    }
}
