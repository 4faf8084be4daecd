/*
 * Shows one meeting with its date, status, an embedded chat and the action buttons the current
 * user may use at the meeting's stage. A socket listener feeds stage reports into UpdateMeeting,
 * which rewrites the model and reruns SetLayout on the UI thread. SetLayout derives the status
 * colour and button visibility from statusID, the start time and whether the user is a coach.
 * Button taps lead to cancellation, rescheduling through the order flow, confirmation or entering
 * the video meeting. Most of these go through MeetingWrapper server calls, and cancel and confirm
 * report their result back over the same socket.
 */
package com.ralriro.ralriro.Meetings;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.google.gson.JsonObject;
import com.ralriro.ralriro.Base.BaseActivity;
import com.ralriro.ralriro.Base.FlowActivity;
import com.ralriro.ralriro.Base.GTDialogFragment;
import com.ralriro.ralriro.Chat.ChatContainer;
import com.ralriro.ralriro.FlowApplicant.ApplicantCancelMeetingPopup;
import com.ralriro.ralriro.FlowApplicant.ApplicantReasonForCancelation;
import com.ralriro.ralriro.FlowCoach.CoachFlowActivity;
import com.ralriro.ralriro.FlowCommon.SetTimeForMeeting;
import com.ralriro.ralriro.Listeners.gtDialogAnswerListener;
import com.ralriro.ralriro.Managers.CurrentUserManager;
import com.ralriro.ralriro.Models.GTDateTime;
import com.ralriro.ralriro.Models.GTEnumerators;
import com.ralriro.ralriro.Models.Meeting;
import com.ralriro.ralriro.Models.OrderModel;
import com.ralriro.ralriro.Models.UserDataModel;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Server.MeetingWrapper;
import com.ralriro.ralriro.Socket.DataReceivedListener;
import com.ralriro.ralriro.Utils.Globals;
import com.ralriro.ralriro.Utils.GuiFunctions;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingDetails extends GTDialogFragment {
    /**
     * Typed copy of the dialog's model. setModel must run before onCreateView, because SetLayout
     * and the chat setup read it.
     */
    Meeting model;
    ChatContainer chatContainer;
    TextView lblStatus;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView(R.layout.meeting_details,inflater);
        // Only messages whose sender is "MeetingStageReport" are handled, and their payload must
        // carry MeetingStageID, MeetingStageText and Date.
        dataReceivedListener = new DataReceivedListener() {
            @Override
            public void onDataReceived(String command, String from, JsonObject data) {
                switch (from) {
                    case "MeetingStageReport":
                        UpdateMeeting(data);
                        break;
                }
            }
        };
        Globals.socket.setOnDataReceivedListener(dataReceivedListener);

        lblStatus = (TextView)findItemById(R.id.lblStatus);

        // Runs before super.onCreateView so the buttons and status label already reflect the model
        // when the base view is built.
        SetLayout();
        View childView = super.onCreateView(inflater, container, savedInstanceState);
        // The chat is added as a child fragment into the chatContainer slot, set up with the
        // meeting ID and image.
        ChatContainer chatContainer = new ChatContainer();
        chatContainer.Set(model.ID,model.Image);
        getChildFragmentManager().beginTransaction().add(R.id.chatContainer, chatContainer).commit();
        return childView;
    }

    @Override
    public void setModel(Object model) {
        // Also passes the model to the base class so getModel() returns the same object, which the
        // applicant cancel popup receives.
        this.model = (Meeting)model;
        super.setModel(model);
    }

    public String getDate(){
        // Formats the start as full weekday, short month and two-digit day, e.g. "Monday, Mar 05"
        // in an English locale.
        return DateTimeFormat.forPattern("EEEE, MMM dd").print(model.StartDate.getDate());
    }

    public String getTime() {
        return GuiFunctions.getTimeString(model.StartDate.getDate());
    }

    public String scheduledOrProposedFor(){
        // Stages below 8 read as proposed, and 8 and above as scheduled, so statusID 6 picks the
        // ProposedFor label.
        return GuiFunctions.GetLabel((model.statusID < 8)?"ProposedFor":"ScheduledFor");
    }

    private void UpdateMeeting(JsonObject data) {
        int statusID = data.get("MeetingStageID").getAsInt();
        String status = data.get("MeetingStageText").getAsString();
        String date = data.get("Date").getAsString();

        model.statusID = statusID;
        model.status = status;
        model.StartDate = new GTDateTime(date);

        // Socket data may arrive off the UI thread, and views can only be changed on it, so the
        // redraw is posted there.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SetLayout();
            }
        });
    }

    private void SetLayout(){
        setControlsByModel();

        // Stages up to 6 and stage 19 get the dark red text colour, and every other stage gets
        // dark green.
        if (model.statusID <= 6 || model.statusID == 19)
            lblStatus.setTextColor(Color.argb(0xff, 0x80, 0x08, 00));
        else
            lblStatus.setTextColor(Color.argb(0xff, 00, 0x80, 0x08));
        // The status label is clickable only when its text, ignoring case, contains "reschedule".
        // Otherwise any earlier listener is cleared by passing null.
        lblStatus.setOnClickListener((lblStatus.getText().toString().toLowerCase().contains("reschedule"))?new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reschedule();
            }
        } : null);

        boolean showCancel;
        boolean showReschedule;
        boolean showRescheduleTimePassed;
        boolean showConfirm;
        boolean showEnter;

        // At stage 21 or later with the time fully used, every action button is hidden.
        if (model.statusID >= 21 && model.TimeFullyUsed) {
            showCancel = showReschedule = showRescheduleTimePassed = showConfirm = showEnter = false;
        } else {
            boolean isCoach = CurrentUserManager.getInstance().getIsCoach();
            // An applicant at stage 6 with a future start gets cancel, reschedule and confirm but
            // no enter. A coach at stage 2 whose start has passed gets only the time-passed
            // reschedule button, since stage 2 allows neither cancel nor the normal reschedule.
            if (model.statusID > 3)
                showCancel = showReschedule = true;
            else {
                showReschedule = isCoach && model.statusID == 1;
                showCancel = false;
            }
            showEnter = false;
            if (model.statusID >= 8) {
                showRescheduleTimePassed = showConfirm = false;
                showEnter = true;
            } else if (model.StartDate.getDate().getMillis() < (new GTDateTime(DateTime.now())).getDate().getMillis()) {
                showRescheduleTimePassed = true;
                showConfirm = false;
            } else {
                showRescheduleTimePassed = false;
                // Coaches may confirm at stages 4 and 5, and anyone may confirm at stage 6.
                showConfirm = (isCoach && (model.statusID == 4 || model.statusID == 5)) || model.statusID == 6;
            }
        }
        findItemById(R.id.btCancelMeeting).setVisibility((showCancel ? View.VISIBLE : View.GONE));
        findItemById(R.id.btReschedule).setVisibility((showReschedule ? View.VISIBLE : View.GONE));
        findItemById(R.id.btRescheduleTimePassed).setVisibility((showRescheduleTimePassed ? View.VISIBLE : View.GONE));
        // When both reschedule flags are set, only the time-passed variant stays visible, so the
        // two reschedule buttons never show together.
        if (showReschedule)
            findItemById(R.id.btReschedule).setVisibility((showRescheduleTimePassed)?View.GONE:View.VISIBLE);
        findItemById(R.id.btConfirmMeeting).setVisibility((showConfirm ? View.VISIBLE : View.GONE));
        findItemById(R.id.btEnterMeeting).setVisibility((showEnter ? View.VISIBLE : View.GONE));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the chat fragment if the fragment manager still holds one in the chatContainer
        // slot.
        ChatContainer chatContainer = (ChatContainer)getFragmentManager().findFragmentById(R.id.chatContainer);
        if (chatContainer != null)
            getFragmentManager().beginTransaction().remove(chatContainer).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btCancelMeeting:
                // Applicants get a popup with keep, cancel and reschedule choices. Coaches get a
                // plain yes/no question, where no does nothing.
                if (!CurrentUserManager.getInstance().getIsCoach()) {
                    final ApplicantCancelMeetingPopup applicantCancelMeetingPopup = new ApplicantCancelMeetingPopup();
                    applicantCancelMeetingPopup.setModel(getModel());
                    applicantCancelMeetingPopup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.btKeepMeeting:
                                    applicantCancelMeetingPopup.dismiss();
                                    break;
                                case R.id.btActuallyCancel:
                                    applicantCancelMeetingPopup.dismiss();
                                    cancelMeeting();
                                    break;
                                case R.id.btReschedule:
                                    applicantCancelMeetingPopup.dismiss();
                                    reschedule();
                                    break;
                            }
                        }
                    });
                    applicantCancelMeetingPopup.show(getFragmentManager(), null);
                } else {
                    ask("[AreYouSureCancelMeeting]", new gtDialogAnswerListener() {
                        @Override
                        public void onPositiveAnswer() {
                            cancelMeeting();
                        }

                        @Override
                        public void onNegativeAnswer() {

                        }
                    });
                }
                break;
            case R.id.btRescheduleTimePassed:
            case R.id.btReschedule:
                reschedule();
                break;
            case R.id.btConfirmMeeting:
                confirmMeetingClicked();
                break;
            case R.id.btEnterMeeting:
                enterMeetingClicked();
                break;
        }
    }

    private void cancelMeeting() {
        // Read first: once dismissed, onDestroy clears this dialog's fields (model too).
        final int meetingID = model.ID;
        dismiss();
        // The cancel request runs asynchronously, and the success message and the socket stage
        // report follow only a true "val" in the reply.
        MeetingWrapper.cancelMeeting(model.ID).onSuccess(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) throws Exception {
                try {
                    if (task.getResult().getBoolean("val")) {
                        GuiFunctions.ShowMessage(GuiFunctions.GetLabel("MeetingCanceled"));
                        Globals.socket.reportMeetingStageChanged(meetingID);
                    }
                } catch (Exception ex){}
                return null;
            }
        });
        // The reason-for-cancellation dialog is shown right away, without waiting for the server's
        // answer.
        ApplicantReasonForCancelation applicantReasonForCancelation = new ApplicantReasonForCancelation();
        applicantReasonForCancelation.setModel(model);
        applicantReasonForCancelation.show(getFragmentManager(),null);
    }

    private void reschedule() {
        // Fetches the meeting and its coach from the server and refreshes the local model's
        // applicant, coach, duration and service name. It then opens the time-picking step with an
        // OrderModel built from that model.
        MeetingWrapper.getOrderModelForMeeting(model.ID,getActivity()).onSuccess(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) throws Exception {
                final JSONObject json = task.getResult();
                try {
                    Meeting serverMeeting = new Meeting(json.getJSONObject("Meeting"));
                    MeetingDetails.this.model.ApplicantUserID = serverMeeting.ApplicantUserID;
                    MeetingDetails.this.model.CoachUserID = serverMeeting.CoachUserID;
                    MeetingDetails.this.model.Duration = serverMeeting.Duration;
                    MeetingDetails.this.model.ServiceName = serverMeeting.ServiceName;
                    MeetingDetails.this.model.ServiceName = serverMeeting.ServiceName;
                    OrderModel orderModel = new OrderModel(MeetingDetails.this.model);
                    orderModel.setDataAccordingToCoachModel(new UserDataModel(json.getJSONObject("Coach")));
                    // Inside a flow activity, the SET_TIME page of the coach or applicant flow is
                    // used, chosen by the current user's role. Elsewhere SetTimeForMeeting is
                    // shown as a plain fragment.
                    if (getActivity() instanceof FlowActivity) {
                        FlowActivity flowActivity = (FlowActivity) getParentActivity();
                        if (CurrentUserManager.getInstance().getIsCoach())
                            flowActivity.setPage(GTEnumerators.coachPages.SET_TIME,orderModel);
                        else
                            flowActivity.setPage(GTEnumerators.applicantPages.SET_TIME,orderModel);
                    } else {
                        SetTimeForMeeting setTimeForMeeting = new SetTimeForMeeting();
                        setTimeForMeeting.setModel(orderModel);
                        getBaseActivity().ShowFragment(setTimeForMeeting,false);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The dialog closes after the attempt even when parsing or navigation threw.
                dismiss();
                return null;
            }
        });
    }
    public void confirmMeetingClicked() {
        // A true "result" in the reply is reported over the socket as a stage change for this
        // meeting.
        MeetingWrapper.confirmMeetingClicked(model.ID,getActivity()).onSuccess(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) throws Exception {
                try {
                    if (task.getResult().getBoolean("result"))
                        Globals.socket.reportMeetingStageChanged(model.ID);
                } catch (JSONException ex) {

                }
                return null;
            }
        });
    }

    public void enterMeetingClicked() {
        dismiss();
        BaseActivity activity = (BaseActivity)getActivity();
        // Built for activities outside the coach flow, which show it as a fragment holding this
        // meeting.
        VideoMeeting videoMeeting = new VideoMeeting();
        videoMeeting.setModel(model);
        // The coach's flow shows it as its VIDEO_MEETING page, whose toolbar ends the session.
        if (activity instanceof CoachFlowActivity)
            ((CoachFlowActivity) activity).setPage(GTEnumerators.coachPages.VIDEO_MEETING, model);
        else
            activity.ShowFragment(videoMeeting);
    }
}
