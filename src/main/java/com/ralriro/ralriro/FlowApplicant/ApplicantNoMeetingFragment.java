/*
 * Shows the no-meetings layout and, when the btMeetCoach button is clicked, asks the host
 * BaseActivity to show a new ApplicantMeetCoach page.
 */
package com.ralriro.ralriro.FlowApplicant;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralriro.ralriro.Base.BaseActivity;
import com.ralriro.ralriro.Base.GTFragment;
import com.ralriro.ralriro.R;

public class ApplicantNoMeetingFragment extends GTFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setView(R.layout.applicant_no_meetings,inflater);

        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btMeetCoach) {
            FragmentActivity activity =getActivity();
            // A host that is not a BaseActivity gets nothing on the click, so the button then has
            // no effect.
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).ShowFragment(new ApplicantMeetCoach());
            }
        }
    }
}
