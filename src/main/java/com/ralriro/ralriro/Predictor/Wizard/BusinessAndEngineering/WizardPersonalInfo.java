/*
 * Builds the personal-information page, where country, state and city are autocomplete fields
 * bound to the model. Choosing a country reruns setLayout, which shows the state and zip code
 * fields only for a United States country name. Choosing a state passes that state's text to the
 * city field as its dependency. setLayout runs once in onCreateView after the fields are looked
 * up, because it uses stateAutoComplete.
 */
package com.ralriro.ralriro.Predictor.Wizard.BusinessAndEngineering;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralriro.ralriro.Base.GTPageFragment;
import com.ralriro.ralriro.GuiElements.GTAutoCompleteTextView;
import com.ralriro.ralriro.Listeners.gtOnItemSelectedListener;
import com.ralriro.ralriro.Models.Predictor.PredictorBusinessAndEngineeringModel;
import com.ralriro.ralriro.R;

public class WizardPersonalInfo extends GTPageFragment {

    /**
     * These are set in onCreateView; setLayout and both listeners use them, so they must be
     * assigned before either runs.
     */
    GTAutoCompleteTextView txtCountry, stateAutoComplete, cityAutoComplete;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView(R.layout.predictor_wizard_personal_info, inflater, true);

        txtCountry = (GTAutoCompleteTextView) findItemById(R.id.PredictorExtraDataEducationDynamicsModel_Country_Name);
        stateAutoComplete = (GTAutoCompleteTextView) findItemById(R.id.PredictorExtraDataEducationDynamicsModel_State_Name);
        cityAutoComplete = (GTAutoCompleteTextView) findItemById(R.id.PredictorExtraDataEducationDynamicsModel_City_Name);

        txtCountry.setOnItemSelectedActionListener(new gtOnItemSelectedListener() {
            @Override
            public void onItemSelected(Object caller, int position) {
                setLayout();
            }
        });

        stateAutoComplete.setOnItemSelectedActionListener(new gtOnItemSelectedListener() {
            @Override
            public void onItemSelected(Object caller, int position) {
                // The state text is captured at the moment of selection. When the state field is
                // hidden, the city dependency becomes null.
                cityAutoComplete.dependency = stateAutoComplete.getVisibility() == View.VISIBLE ? stateAutoComplete.getText().toString() : null;
            }
        });

        setLayout();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void setLayout() {

        PredictorBusinessAndEngineeringModel pbm = (PredictorBusinessAndEngineeringModel) getModel().get();
        // This is a case-insensitive substring test: "United States of America" matches, "USA"
        // does not. When the extra-data model exists, Country and its Name must be non-null.
        boolean isUsCountry = pbm.PredictorExtraDataEducationDynamicsModel != null &&
                pbm.PredictorExtraDataEducationDynamicsModel.Country.Name.toLowerCase().indexOf("united states")>-1;

        stateAutoComplete.setVisibility(isUsCountry ? View.VISIBLE : View.GONE);
        findItemById(R.id.PredictorExtraDataEducationDynamicsModel_ZipCode).setVisibility(isUsCountry ? View.VISIBLE : View.GONE);

        TextView tv = (TextView) findItemById(R.id.smallLetters);
        // The placeholder is replaced in the view's own text, so later calls from the country
        // listener find no "[SchoolName]" left and keep the first name. TargetSchoolName must be
        // non-null.
        tv.setText(tv.getText().toString().replace("[SchoolName]", pbm.TargetSchoolName));
    }
}
