/*
 * Dialog fragment that inflates the coach service list layout and leaves the rest of view setup to
 * GTDialogFragment. Its setModel override only defers to the base class.
 */
package com.ralriro.ralriro.FlowApplicant;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralriro.ralriro.Base.GTDialogFragment;
import com.ralriro.ralriro.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class CoachServiceList extends GTDialogFragment {


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView(R.layout.coach_service_list, inflater);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public CoachServiceList() {
        // Required empty public constructor
    }

    @Override
    public void setModel(Object model) {
        super.setModel(model);
    }
}
