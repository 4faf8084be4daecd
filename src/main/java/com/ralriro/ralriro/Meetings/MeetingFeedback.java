/*
 * Collects or displays an applicant's rating of a meeting as seven star bars plus free text.
 * onCreateView binds the controls. Init loads any stored feedback for the meeting and, through
 * allowSave, decides whether the button saves or just closes. onClick either sends the ratings
 * through MeetingWrapper or closes. Stored ratings and bar positions differ by one, and getRating
 * undoes that offset when saving.
 */
package com.ralriro.ralriro.Meetings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import bolts.Continuation;
import bolts.Task;

import com.ralriro.ralriro.Base.FlowActivity;
import com.ralriro.ralriro.Base.GTDialogFragment;
import com.ralriro.ralriro.Managers.CurrentUserManager;
import com.ralriro.ralriro.Models.GTEnumerators;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Server.MeetingWrapper;
import com.ralriro.ralriro.Utils.GuiFunctions;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingFeedback extends GTDialogFragment implements View.OnClickListener{
    View thisView;
    RatingBar ratingCare, ratingUseOfTime,ratingProductiveAdvice,ratingPrepared,ratingValueForMoney,ratingRecommend,ratingAV;
    EditText textualFeedback;
    Button btSendFeedback;

    int meetingID;

    /**
     * Stays true until Init finds an existing feedback record. When false, the button only
     * notifies the listener and closes.
     */
    boolean allowSave = true;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All controls are bound here. Init's callback writes to these fields, so they must exist
        // before its reply arrives.
        setView(R.layout.meeting_rating_applicant, inflater, false);
        thisView = getView();
        btSendFeedback = (Button)thisView.findViewById(R.id.btSaveFeedback);
        btSendFeedback.setOnClickListener(this);

        ratingCare = (RatingBar)thisView.findViewById(R.id.ratingCare);
        ratingUseOfTime = (RatingBar)thisView.findViewById(R.id.ratingUseOfTime);
        ratingProductiveAdvice = (RatingBar)thisView.findViewById(R.id.ratingProductiveAdvice);
        ratingPrepared = (RatingBar)thisView.findViewById(R.id.ratingPrepared);
        ratingValueForMoney = (RatingBar)thisView.findViewById(R.id.ratingValueForMoney);
        ratingRecommend = (RatingBar)thisView.findViewById(R.id.ratingRecommend);
        ratingAV = (RatingBar)thisView.findViewById(R.id.ratingAV);

        textualFeedback = (EditText)thisView.findViewById(R.id.textualFeedback);
        return thisView;
    }

    public void Init(int meetingID){
        this.meetingID = meetingID;
        MeetingWrapper.getMeetingFeedbackData(meetingID,null).onSuccess(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) throws Exception {
                try{
                    JSONObject json = task.getResult();
                    // A record ID of 0 means no feedback was saved yet, so saving stays allowed.
                    // Any other ID makes the form close-only.
                    allowSave = json.getInt("ID") == 0;
                    // Bars show the stored value plus one, so a stored 3 appears as 4 stars. A
                    // missing key throws JSONException and leaves the remaining fields unchanged.
                    ratingCare.setRating(json.getInt("ratingCare") + 1);
                    ratingUseOfTime.setRating(json.getInt("ratingUseOfTime") + 1);
                    ratingProductiveAdvice.setRating(json.getInt("ratingProductiveAdvice") + 1);
                    ratingPrepared.setRating(json.getInt("ratingPrepared") + 1);
                    ratingValueForMoney.setRating(json.getInt("ratingValueForMoney") + 1);
                    ratingRecommend.setRating(json.getInt("ratingRecommend") + 1);
                    ratingAV.setRating(json.getInt("ratingAV") + 1);
                    textualFeedback.setText(json.getString("textualFeedback"));
                    btSendFeedback.setText(GuiFunctions.GetLabel("Close"));
                }catch(JSONException ex){

                }
                return null;
            }
        });
    }

    // Bars show the stored value plus one; a bar at one star or less counts as unrated.
    private Integer getRating(RatingBar ratingBar) {
        // A missing bar yields 0, while an unrated bar yields null.
        if (ratingBar == null)
            return 0;
        float f = ratingBar.getRating();
        // A bar at 4.0 stars sends 3, 3.5 sends 2 after truncation, and 1.0 or 0.5 sends null.
        return (f > 1)?((int)(f - 1)):null;
    }

    @Override
    public void onClick(View v) {
        if (allowSave) {
            // Sends the meeting ID, the seven ratings and the text, and handles the reply
            // asynchronously.
            MeetingWrapper.saveRatingForm(meetingID,
                    getRating(ratingCare),
                    getRating(ratingUseOfTime),
                    getRating(ratingProductiveAdvice),
                    getRating(ratingPrepared),
                    getRating(ratingValueForMoney),
                    getRating(ratingRecommend),
                    getRating(ratingAV),
                    textualFeedback.getText().toString(),
                    getActivity()).onSuccess(new Continuation<JSONObject, Void>() {
                @Override
                public Void then(Task<JSONObject> task) throws Exception {
                    try {
                        if (task.getResult().getBoolean("val")) {
                            // On a true "val", coaches are moved to their MY_RALRIRO page, the
                            // result listener is told, and the dialog closes. A false reply keeps
                            // it open with an error message.
                            if (CurrentUserManager.getInstance().getIsCoach())
                                ((FlowActivity) getActivity()).setPage(GTEnumerators.coachPages.MY_RALRIRO);
                            if (dialogResultListener != null)
                                dialogResultListener.onResult(null);
                            dismiss();
                        } else
                            GuiFunctions.ShowMessage("Error saving feedback form");
                    } catch (JSONException ex) {

                    }
                    return null;
                }
            });
        } else {
            // Close-only path that notifies the listener and closes without contacting the server.
            if (dialogResultListener != null)
                dialogResultListener.onResult(null);
            dismiss();
        }
    }
}
