/*
 * Full-screen dialog for editing the coach's availability. It records the activity's window flags,
 * forces full screen while open, and puts the recorded fullscreen bit back in onDestroy. Tapping
 * the availability grid restyles the save button. Save reports a null result to the listener and
 * closes.
 */
package com.ralriro.ralriro.FlowCoach;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ralriro.ralriro.Availability.AvailabilityLayout;
import com.ralriro.ralriro.Base.GTDialogFragment;
import com.ralriro.ralriro.R;

public class AvailabilityEditor extends GTDialogFragment
{


    /**
     * Window flags as they were before this dialog forced full screen; onDestroy reads them back.
     */
    int currentWindowState;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        currentWindowState = getActivity().getWindow().getAttributes().flags;
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setView(R.layout.coach_availability_layout, inflater);

        final View btSave = findItemById(R.id.btSave);


        final AvailabilityLayout availabilityLayout = findItemById(R.id.availabilityLayout1);
        // Any click on the grid marks the form as changed by turning the save button orange.
        availabilityLayout.setOnClickListener(v -> btSave.setBackground(getResources().getDrawable(R.drawable.orange_button)));



        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btSave:

                // The result carries no value, so the caller only learns that save was pressed.
                if (dialogResultListener != null)
                    dialogResultListener.onResult(null);

                dismiss();
            break;
        }
    }


    @Override
    public void onDestroy()
    {
        // The mask is FLAG_FULLSCREEN, so only that bit is taken from the recorded flags and all
        // other window flags stay as they are.
        getActivity().getWindow().setFlags(currentWindowState, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onDestroy();
    }

}
