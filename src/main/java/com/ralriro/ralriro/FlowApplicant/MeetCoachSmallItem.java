/*
 * Compact coach card that inflates the small item layout and stretches to fill its parent with
 * layout weight 1. Sibling cards with the same weight in a LinearLayout share the space equally.
 * The price text is built from the UserDataModel set as the model.
 */
package com.ralriro.ralriro.FlowApplicant;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralriro.ralriro.Base.GTFragment;
import com.ralriro.ralriro.Models.UserDataModel;
import com.ralriro.ralriro.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class MeetCoachSmallItem extends GTFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setView(R.layout.applicant_meet_coach_small_coach_item, inflater);

        View resView = super.onCreateView(inflater, container, savedInstanceState);
        getView().setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));

        return resView;
    }

    public int coachIndex;
    /**
     * Only stores the index; nothing here reads it.
     */
    public void Init(int coachIndex)
    {
        this.coachIndex=coachIndex;
    }

    public String getPriceText()
    {
        UserDataModel coach = (UserDataModel)getModel().get();
        // Rounds the price to two decimals. For example, 19.999 × 100 = 1999.9, which rounds to
        // 2000, and dividing by 100.0 gives "$20.0 / 30 min".
        return (coach.InitialMeetingPrice>0 ? "$"+Double.toString(Math.round(coach.InitialMeetingPrice*100)/100.0)+" / " : "Free ")+coach.InitialMeetingTime+" min";
    }
}
