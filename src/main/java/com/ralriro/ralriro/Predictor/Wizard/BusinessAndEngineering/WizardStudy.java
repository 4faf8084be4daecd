/*
 * Builds the study page. It shows one section according to the campaign flag and links the GPA and
 * maximum GPA fields so that each value bounds the other. onCreateView calls init after setView so
 * the lookups find the inflated views, and init runs the base init first. Any exception during
 * setup is caught and ignored, so a failure leaves the page only partly wired.
 */
package com.ralriro.ralriro.Predictor.Wizard.BusinessAndEngineering;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralriro.ralriro.Base.GTPageFragment;
import com.ralriro.ralriro.GuiElements.GTEditText;
import com.ralriro.ralriro.Listeners.gtOnTextChangedListener;
import com.ralriro.ralriro.Models.Predictor.PredictorBusinessAndEngineeringModel;
import com.ralriro.ralriro.R;

public class WizardStudy extends GTPageFragment {

    GTEditText txtGPA,txtGPAMax;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView(R.layout.predictor_wizard_study_page, inflater, true);
        init();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void init() {
        super.init();
        try {
            PredictorBusinessAndEngineeringModel pbm = (PredictorBusinessAndEngineeringModel) getModel().get();
            // The section may be absent from the layout, so visibility is set only when the view
            // is found; a null flag counts as from the campaign.
            if (findItemById(R.id.EdDySection) != null) {
                findItemById(R.id.EdDySection).setVisibility(pbm.isFromEducationDynamicsCampaign == null || pbm.isFromEducationDynamicsCampaign ? View.VISIBLE : View.GONE);
            }



            txtGPA = (GTEditText) findItemById(R.id.BachelorDegree_GPA);
            txtGPAMax = (GTEditText) findItemById(R.id.BachelorDegree_GpaMax);

            // keep the GPA and its maximum consistent with each other
            if (txtGPA != null) {
                // Example: typing 3.2 as the GPA sets 3.2 as the lower bound of the maximum field
                // and revalidates it, so a maximum of 3.0 becomes out of range.
                txtGPA.setOnTextChangedListener(new gtOnTextChangedListener() {
                    @Override
                    public void textChanged(View item, String text) {
                        // Text that is not a number, such as empty, gives 0 as the bound.
                        float val = 0;
                        try { val = Float.parseFloat(text); } catch (Exception ex) { }
                        txtGPAMax.setMinVal(val);
                        txtGPAMax.validate(false);
                    }
                });
            }
            if (txtGPAMax != null) {
                // This mirrors the GPA listener: a maximum of 4 becomes the GPA's upper bound, so
                // a GPA of 4.5 is then out of range. Non-numeric text gives 0 here as well.
                txtGPAMax.setOnTextChangedListener(new gtOnTextChangedListener() {
                    @Override
                    public void textChanged(View item, String text) {
                        float val = 0;
                        try { val = Float.parseFloat(text); } catch (Exception ex) { }
                        txtGPA.setMaxVal(val);
                        txtGPA.validate(false);
                    }
                });
            }
        } catch (Exception e) {

        }
    }
}
