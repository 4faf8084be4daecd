/*
 * Lays out a group of coach cards, one MeetCoachSmallItem child per coach in the list given to
 * setCoaches, and reports a tapped card's coach to an optional listener. setCoaches must be called
 * before the view is created, because the cards are built in onViewCreated.
 */
package com.ralriro.ralriro.FlowApplicant;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralriro.ralriro.Base.GTFragment;
import com.ralriro.ralriro.Listeners.gtOnItemSelectedListener;
import com.ralriro.ralriro.Models.UserDataModel;
import com.ralriro.ralriro.R;

import java.util.ArrayList;

public class ApplicantFourCoachesContainer extends GTFragment {

    ArrayList<UserDataModel> fourCoaches = new ArrayList<>();
    /**
     * Set on the first onViewCreated so that a later re-creation of the view on the same instance
     * does not add the cards a second time.
     */
    boolean initiated = false;
    gtOnItemSelectedListener onItemSelectedListener;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView(R.layout.applicant_meet_coach_four_coaches_slide,inflater,true);


        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void setCoaches(ArrayList<UserDataModel> selectedCoaches) {
        // Keeps the caller's list itself, not a copy.
        fourCoaches = selectedCoaches;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (!initiated) {
            initiated = true;
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

            for (UserDataModel coach : fourCoaches) {
                final MeetCoachSmallItem meetCoachItem = new MeetCoachSmallItem();


                meetCoachItem.setModel(coach);
                meetCoachItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read at click time, so it may be set after the cards
                        // exist; the position passed is always 0, whichever card was tapped.
                        if (onItemSelectedListener != null) {
                            onItemSelectedListener.onItemSelected(coach,0);
                        }
                    }
                });

                transaction.add(R.id.fourCoachesMainLayout,meetCoachItem);
            }

            transaction.commit();
        }
    }

    public void setOnItemSelectedListener(gtOnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }
}
