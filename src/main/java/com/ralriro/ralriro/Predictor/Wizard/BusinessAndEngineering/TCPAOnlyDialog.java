/*
 * Shows a dialog whose small-print text names a school, and sends the state of a switch back as
 * the dialog result when the continue button is pressed. setData must be called before the view is
 * created, because onCreateView puts the stored school name into the text.
 */
package com.ralriro.ralriro.Predictor.Wizard.BusinessAndEngineering;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.ralriro.ralriro.Base.GTDialogFragment;
import com.ralriro.ralriro.R;

public class TCPAOnlyDialog extends GTDialogFragment {

    String schoolName;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView(R.layout.predictor_tcpa_only, inflater);
        TextView tv = (TextView) findItemById(R.id.smallLetters);
        // schoolName must be set to a non-null value first, since String.replace rejects a null
        // replacement.
        tv.setText(tv.getText().toString().replace("[SchoolName]", this.schoolName));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void setData(String schoolName) {
        this.schoolName = schoolName;
    }

    @Override
    public void onClick(View item) {
        // Clicks on any other view are ignored and leave the dialog open.
        if (item.getId() == R.id.btTCPAContinue) {
            Switch tcpaSwitch = (Switch) findItemById(R.id.tcpa_switch);
            dialogResult(tcpaSwitch.isChecked()); // don't do anything about it, just send the result.
            dismiss();
        }
    }
}
