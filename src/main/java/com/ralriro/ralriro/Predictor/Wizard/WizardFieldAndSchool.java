/*
 * First wizard page, where the user picks a field of study from a spinner and a target school from
 * an autocomplete list. init reads the shared model to preselect the field and school, then loads
 * the fields from the server if none are loaded yet. Filling the spinner attaches a listener, and
 * each field selection loads that field's schools. Picking a school fetches the user's saved
 * predictor data for that field and school, rebuilds it as the field's subclass, hands it to
 * WizardActivity and has the activity rebuild the pages after this one. selectedField and
 * selectedSchool carry the choices between these asynchronous steps.
 */
package com.ralriro.ralriro.Predictor.Wizard;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import bolts.Continuation;
import bolts.Task;

import com.ralriro.ralriro.Base.GTFragment;
import com.ralriro.ralriro.GuiElements.GTAutoCompleteTextView;
import com.ralriro.ralriro.Listeners.gtOnItemSelectedListener;
import com.ralriro.ralriro.Models.ListItem;
import com.ralriro.ralriro.Models.Predictor.Law.PredictorLawModel;
import com.ralriro.ralriro.Models.Predictor.PredictorBusinessAndEngineeringModel;
import com.ralriro.ralriro.Models.Predictor.PredictorDataModel;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Server.PredictorWrapper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WizardFieldAndSchool extends GTFragment {

    /**
     * Spinner entries; an empty list is the signal that the fields still have to be fetched.
     */
    ArrayList<ListItem> fields = new ArrayList<>();
    /**
     * Replaced with a new list on each school load, so it only holds the schools of the last field
     * loaded.
     */
    ArrayList<ListItem> schools = new ArrayList<>();

    /**
     * Start from the model's saved values, change with user selections, and are read by the school
     * loader and getUserData.
     */
    public ListItem selectedField;
    public ListItem selectedSchool;

    Spinner spinnerFields;
    GTAutoCompleteTextView acSchools;

    PredictorDataModel predictorUserData;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        setView(R.layout.predictor_wizard_field_and_school, inflater, true);
        // init is called before super.onCreateView; it reads the model and starts loading the
        // fields.
        init();//sets predictorUserData

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void init() {
        super.init();

        // This is the model that WizardActivity.showPage passed to setModel.
        predictorUserData = (PredictorDataModel) getModel().get();

        //selected values according to model
        if (predictorUserData.FieldID != null) {
            // A null FieldID or TargetSchoolID leaves the matching selection null, so nothing is
            // preselected.
            selectedField = new ListItem(predictorUserData.FieldID, predictorUserData.FieldName);
        }
        if (predictorUserData.TargetSchoolID != null) {
            selectedSchool = new ListItem(predictorUserData.TargetSchoolID, predictorUserData.TargetSchoolName);
        }

        spinnerFields = (Spinner) findItemById(R.id.cmbFieldOfStudy);
        acSchools = (GTAutoCompleteTextView) findItemById(R.id.acSchool);

        getFieldsOfStudy();
    }


    //HELPER FUNCTIONS
    public void getFieldsOfStudy() {
        // The fields are fetched only when the list is empty; a view recreated from the same
        // fragment instance reuses them.
        if (fields != null && fields.size() == 0) {
            // The continuation runs on the UI thread and only when the request succeeds.
            PredictorWrapper.GetFieldsOfStudy().onSuccess(new Continuation<JSONArray, Void>() {
                @Nullable
                @Override
                public Void then(Task<JSONArray> task) {
                    fields.clear();
                    try {
                        JSONArray array = task.getResult();
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                JSONObject jsonObj = array.getJSONObject(i);
                                // An entry without an int Value or a Label is skipped on its own,
                                // and the remaining entries are still added.
                                fields.add(new ListItem(jsonObj.getInt("Value"), jsonObj.getString("Label")));
                            } catch (Exception ex) {

                            }
                        }
                        //now that we have the fields, populate the Fields and set the field combo
                        setFieldList();
                    } catch (Exception ex) {
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        } else {//we already have the fields, set the field spinner
            setFieldList();
        }
    }

    private void setFieldList() {
        if (spinnerFields != null && fields != null) {
            // ArrayAdapter shows each ListItem through its toString in the txt1 view of the row
            // layout.
            ArrayAdapter adapter = new ArrayAdapter<ListItem>(getActivity(), R.layout.simple_spinner_item_small_no_seperator, R.id.txt1, fields);
            spinnerFields.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            spinnerFields.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    //if the field has changed, remove the selected school and clear text
                    selectedField = (ListItem) parent.getSelectedItem();
                    // The new field is compared with the one stored in the model; when they
                    // differ, the old school choice and text are cleared, because schools are
                    // listed per field.
                    if (predictorUserData.FieldID != selectedField.ID) {
                        selectedSchool = null;
                        acSchools.setText(null);
                    }
                    acSchools.clearFocus();

                    // If the spinner gives no item or an item without an ID, the first field is
                    // used instead.
                    if (selectedField == null || selectedField.ID == null)
                        selectedField = fields.get(0);

                    GetSchoolsForField(selectedField.ID);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    private void GetSchoolsForField(int fieldID) {
        // continueWith runs on success and on failure, so the error and a null result are checked
        // inside before any list is built.
        PredictorWrapper.GetSchoolsForField(fieldID).continueWith(new Continuation<JSONArray, Void>() {
            @Nullable
            @Override
            public Void then(Task<JSONArray> task) {
                try {
                    //put schools in list
                    schools = new ArrayList<>();
                    JSONArray array = task.getResult();

                    if (task.getError() == null && array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObj = array.getJSONObject(i);
                            schools.add(new ListItem(jsonObj.getInt("Value"), jsonObj.getString("Label")));
                        }

                        // The autocomplete gets the new list and a new selection listener on each
                        // load.
                        acSchools.set(schools);
                        acSchools.setOnItemSelectedActionListener(new gtOnItemSelectedListener() {
                            @Override
                            public void onItemSelected(Object item, int position) {
                                selectedSchool = (ListItem) item;
                                // Each school pick starts a fresh request for the user's saved
                                // data.
                                getUserData();
                            }
                        });

                        //found a school previously, and its from the same field
                        if (selectedSchool != null && selectedSchool.ID != null && selectedField.ID == predictorUserData.FieldID)
                            acSchools.setText(selectedSchool.Name);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void getUserData() {
        //refresh this Fragment with new information (personal information and previous uploads)
        //get previous upload information for this school and cache the predictorUserData for use by further pages
        PredictorWrapper.GetUserData(selectedField.ID, selectedSchool.ID).continueWith(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) {
                JSONObject result = task.getResult();
                // A missing result or an error leaves the model and the page list as they are.
                if (result == null || task.getError() != null) {
                    return null;
                }

                PredictorDataModel latestPredictorUserData = new PredictorDataModel(result);
                // Field 0 keeps the current predictorUserData unchanged, while 1 and 2 and 3
                // replace it with the subclass parsed from the result.
                switch (selectedField.ID) {
                    case 0:
                        break;
                    case 1:
                    case 2://business and engineering
                        predictorUserData = new PredictorBusinessAndEngineeringModel(result);
                        break;
                    case 3://law
                        predictorUserData = new PredictorLawModel(result);
                        break;
                }

                if (latestPredictorUserData != null) {
                    //store the user data in activity wizard level so that it can be used in later pages
                    //then reset fragment pages
                    ((WizardActivity) getActivity()).predictorUserData = predictorUserData;
                    ((WizardActivity) getActivity()).setWizardPages();
                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

    }
}
