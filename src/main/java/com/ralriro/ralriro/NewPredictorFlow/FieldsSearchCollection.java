/*
 * A page that lists all fields of study in a grid, loaded once from the server and sorted by name.
 * As the user types, the list is filtered by a case-insensitive substring match. Tapping a field
 * fetches the questionnaire for its predictor field and switches to it. The generic questionnaire,
 * used when the field maps to no specific predictor, is first given the chosen field's IDs. The
 * full list lives in allFields; every filter pass builds a new list from it and hands that to the
 * adapter.
 */
package com.ralriro.ralriro.NewPredictorFlow;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import bolts.Continuation;
import bolts.Task;

import com.ralriro.ralriro.Base.GTList;
import com.ralriro.ralriro.Base.GTPageFragment;
import com.ralriro.ralriro.GuiElements.GTCategoryButton;
import com.ralriro.ralriro.GuiElements.GTEditText;
import com.ralriro.ralriro.Models.FieldOfStudyModel;
import com.ralriro.ralriro.Models.GTEnumerators;
import com.ralriro.ralriro.NewPredictorFlow.Questionnaires.FullPageQuestionnaire;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Server.GenericServerWrapper;
import com.ralriro.ralriro.Utils.GuiFunctions;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class FieldsSearchCollection extends GTPageFragment
{
    GridView fieldsGridView;
    GTEditText txtSearch;
    FieldsListAdapter mFieldsListAdapter;

    /**
     * Survives view recreation; onCreateView reloads it only when it is empty.
     */
    GTList<FieldOfStudyModel> allFields = new GTList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        setView(R.layout.fields_search_collection, inflater);
        View v = super.onCreateView(inflater, container, savedInstanceState);

        setPageTitle("[AllFields]");

        fieldsGridView = (GridView) findItemById(R.id.fieldsGridView);
        mFieldsListAdapter = new FieldsListAdapter();
        // Taps on grid items come back to this fragment's onClick, which acts only on
        // GTCategoryButton views.
        mFieldsListAdapter.setOnClickListener(this);
        fieldsGridView.setAdapter(mFieldsListAdapter);

        txtSearch = (GTEditText) findItemById(R.id.txtSearch);
        // Every text change refilters the full list from scratch.
        txtSearch.setOnTextChangedListener((obj, _text) -> {
            String keyword = _text.toString();
            filterFields(keyword);
        });



        if (allFields.size() == 0)
            loadFields();

        return v;
    }


    void loadFields()
    {
        allFields.clear();
        GenericServerWrapper.getFieldsOfStudy(getActivity()).onSuccess(new Continuation<JSONArray, Void>() {
            @Override
            public Void then(Task<JSONArray> task) {
                JSONArray array = task.getResult();
                // A null or empty response shows an error, but sorting and filtering still run,
                // which leaves the grid empty.
                if(array!=null && array.length()>0){
                    JSONObject object;
                    for(int i=0; i<array.length();i++){
                        object = array.optJSONObject(i);
                        allFields.add(new FieldOfStudyModel(object));
                    }
                }
                else GuiFunctions.ShowMessage("[Error]");
                // String.compareTo is case-sensitive, so "Zoology" sorts before "art".
                Collections.sort(allFields, (f1,f2)->  f1.Name.compareTo(f2.Name));

                // An empty keyword shows every field.
                filterFields("");
                return null;
            }
        });
    }

    private void filterFields(String iKeyword)
    {
        // Both sides are lowercased, so "BIO" matches "Microbiology".
        String keyword = iKeyword.toLowerCase();

        GTList<FieldOfStudyModel> listedFields = allFields.filter( (f) ->
        {
                FieldOfStudyModel model = (FieldOfStudyModel) f;
                return (keyword.length() == 0 || model.Name.toLowerCase().contains(keyword));
        });
        mFieldsListAdapter.setItems(listedFields);
    }


    @Override
    public void onClick(View v) {
        if ((v instanceof GTCategoryButton))
        {
            GTCategoryButton b = (GTCategoryButton) v;
            FieldOfStudyModel field = (FieldOfStudyModel)b.getModel();
            final GTEnumerators.predictorFields pField = GTEnumerators.id2Field(field.PredictorFieldID);

            PredictorFieldSelection.getQuestionnaire(pField).continueWith(new Continuation< FullPageQuestionnaire, Object>()
            {
                @Override
                public Object then(Task<FullPageQuestionnaire> task) {
                    // A specific predictor field gets its questionnaire unchanged; only the
                    // generic one needs the field's IDs.
                    if (pField != GTEnumerators.predictorFields.Empty) {
                        switchToFragment(task.getResult(), false);
                        return null;
                    }
                    // Generic questionnaire: pass along the chosen field of study
                    FullPageQuestionnaire ques = task.getResult();
                    ques.fieldOfStudyID = field.FieldOfStudyID;
                    ques.predictorFieldID = field.PredictorFieldID;

                    switchToFragment(ques, false);
                    return null;
                }
            });
        }

    }

}
