/*
 * Shows the applicant's meet-your-coach page: it marks the flow progress, loads the page model
 * from the host activity, embeds a CoachBrowser and keeps the page content hidden until the
 * browser reports that its search has finished. When the browser reports a chosen coach, a
 * MeetCoachSelectedItem for that coach replaces whatever is in selectedCoachContainer. Its meet
 * action calls GuiFunctions.meetCoach with the host activity and this page's fragment request
 * listener.
 */
package com.ralriro.ralriro.FlowApplicant;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralriro.ralriro.Base.BaseActivity;
import com.ralriro.ralriro.Base.FlowActivity;
import com.ralriro.ralriro.Base.GTPageFragment;
import com.ralriro.ralriro.Listeners.gtCoachBrowserListener;
import com.ralriro.ralriro.Models.GTEnumerators;
import com.ralriro.ralriro.Models.UserDataModel;
import com.ralriro.ralriro.NewPredictorFlow.CoachBrowser;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Utils.GuiFunctions;

public class ApplicantMeetCoach extends GTPageFragment {
    UserDataModel selectedCoach = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The progress indicator is set only when the host is a FlowActivity, but the cast on the
        // next line still requires a BaseActivity host.
        if (getActivity() instanceof FlowActivity) {
            ((FlowActivity) getActivity()).setProgressBarIndicator(GTEnumerators.applicantPages.MEET_COACH.ordinal());
        }

        setModel(((BaseActivity)getActivity()).getModel());

        // The content stays hidden until the coach search has finished
        setView(R.layout.applicant_meet_coach,inflater,true);
        findItemById(R.id.meetCoachContent).setVisibility(View.GONE);

        View v;
        // selectedCoach stays set on this instance after a choice, so a later view creation goes
        // straight to the base onCreateView.
        if (selectedCoach == null) {
            setModel(((BaseActivity)getActivity()).getModel());

            setView(R.layout.applicant_meet_coach,inflater,true);
            findItemById(R.id.meetCoachContent).setVisibility(View.GONE);

            v= super.onCreateView(inflater, container, savedInstanceState);

        } else {
            v= super.onCreateView(inflater, container, savedInstanceState);
        }

        // A new browser is created and added on every view creation.
        final CoachBrowser coachBrowser = new CoachBrowser();
        coachBrowser.showFirstCoachButton=true;
        coachBrowser.setCoachBrowserListener(new gtCoachBrowserListener() {
            @Override
            public void onSearchStarted() { }

            @Override
            public void onSearchFinished() {

                View planImage = findItemById(R.id.planImage);
                // The null checks make the callback do nothing when these views cannot be found,
                // for example after the page's view is gone.
                if (planImage != null)
                    planImage.setVisibility(View.GONE);

                View meetCoachContent = findItemById(R.id.meetCoachContent);
                if (meetCoachContent != null)
                    meetCoachContent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCoachSelected(UserDataModel coach, int position) {
                SetSelectedCoach(coach,position);
            }
        });

        try {
            addFragment(R.id.coachBrowserContainer,coachBrowser);
        }catch (Exception e) {
            e.printStackTrace();
        }

        setPageTitle("[MeetYourCoach]");

        return v;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Errors while building or adding the selected item are printed and dropped, so the page stays
     * as it was.
     */
    private void SetSelectedCoach(UserDataModel coach, int position) {
        try {
            selectedCoach = coach;
            MeetCoachSelectedItem selectedCoachItem = new MeetCoachSelectedItem();
            selectedCoachItem.Init(selectedCoach, position);

            selectedCoachItem.setOnMeetCoachListener(model -> GuiFunctions.meetCoach(model, (BaseActivity) getParentActivity(),
                    fragmentRequestListener));
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
            // The replace is committed only when the container view exists; otherwise the new item
            // is discarded and the transaction is never committed.
            if (findItemById(R.id.selectedCoachContainer) != null) {
                transaction.replace(R.id.selectedCoachContainer, selectedCoachItem);
                transaction.commit();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
