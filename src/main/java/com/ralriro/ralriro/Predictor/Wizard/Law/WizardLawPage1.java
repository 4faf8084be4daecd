/*
 * A wizard page that loads the first law layout, finds two number fields by id and links them so
 * that each field's text sets a limit on the other. The first field's value becomes the second
 * field's lower limit, and the second field's value becomes the first field's upper limit. Each
 * limit change is followed by a validate call on the field whose limit moved.
 */
package com.ralriro.ralriro.Predictor.Wizard.Law;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralriro.ralriro.Base.GTPageFragment;
import com.ralriro.ralriro.GuiElements.GTEditText;
import com.ralriro.ralriro.Listeners.gtOnTextChangedListener;
import com.ralriro.ralriro.R;

public class WizardLawPage1 extends GTPageFragment {
    GTEditText txtGPA;
    GTEditText txtGPAMax;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setView comes before init because init looks items up with findItemById in the layout
        // loaded here.
        setView(R.layout.predictor_wizard_law_page_1,inflater,true);
        init();
        return super.onCreateView(  inflater, container, savedInstanceState);
    }

    @Override
    public void init() {
        super.init();
        txtGPA = (GTEditText)findItemById(R.id.GPA);
        txtGPAMax = (GTEditText)findItemById(R.id.GPAMax);

        // Each field bounds the other. A GPA of 3 sets the maximum field's lower limit to 3, and
        // text that does not parse as a number counts as 0.
        txtGPA.setOnTextChangedListener(new gtOnTextChangedListener() {
            @Override
            public void textChanged(View source, String newValue) {
                float gpa;
                try {
                    gpa = Float.parseFloat(newValue);
                }catch(Exception e) {
                    gpa = 0;
                }
                txtGPAMax.setMinVal(gpa);
                txtGPAMax.validate(false);
            }
        });

        txtGPAMax.setOnTextChangedListener(new gtOnTextChangedListener() {
            @Override
            public void textChanged(View source, String newValue) {
                float gpa;
                try {
                    gpa = Float.parseFloat(newValue);
                }catch(Exception e) {
                    gpa = 0;
                }
                // Clearing the maximum field parses as 0, so the GPA field's upper limit drops to
                // 0 until a new maximum is typed.
                txtGPA.setMaxVal(gpa);
                txtGPA.validate(false);
            }
        });
    }
}
