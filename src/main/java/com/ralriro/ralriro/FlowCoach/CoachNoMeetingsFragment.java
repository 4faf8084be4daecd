/*
 * Fragment that only inflates the coach_no_meetings layout and leaves the rest of view creation to
 * GTFragment. It holds no state and handles no clicks.
 */
package com.ralriro.ralriro.FlowCoach;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralriro.ralriro.Base.GTFragment;
import com.ralriro.ralriro.R;

public class CoachNoMeetingsFragment extends GTFragment
{



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        setView(R.layout.coach_no_meetings, inflater);

        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
