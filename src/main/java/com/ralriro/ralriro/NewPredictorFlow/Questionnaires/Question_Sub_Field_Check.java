/*
 * Sub-field question that lists the sub-fields of the chosen field of study as check boxes. It
 * loads the sub-fields asynchronously. On the UI thread it then builds a CheckBoxListViewAdapter
 * seeded with the model's desired fields. Each check change updates DesiredFieldsOfStudy in the
 * model and pushes the new list back to the adapter.
 */
package com.ralriro.ralriro.NewPredictorFlow.Questionnaires;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import bolts.Continuation;
import bolts.Task;

import com.ralriro.ralriro.GuiElements.GTFullScreenItem;
import com.ralriro.ralriro.Listeners.gtOnItemChecked;
import com.ralriro.ralriro.Managers.SubFieldOfStudyManager;
import com.ralriro.ralriro.Managers.currentPredictorManager;
import com.ralriro.ralriro.Models.GSNew.FieldsOfStudyDataModel;
import com.ralriro.ralriro.Models.Predictor.PredictorDataModel;
import com.ralriro.ralriro.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * This a sub field selections question
 */
public class Question_Sub_Field_Check extends GTFullScreenItem {
	/**
	 * Assigned only when the sub-field task succeeds; the check callback uses it, so it must be
	 * set by the time a box is toggled.
	 */
	CheckBoxListViewAdapter adapter;
	Context context;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setView(R.layout.question_sub_field_check,inflater);
		View rootView = super.onCreateView(inflater, container, savedInstanceState);

		final ListView listView = (ListView) findItemById(R.id.CheckBoxContainer);
		final PredictorDataModel predictorDataModel = (PredictorDataModel)getModel().get();
		// When the model has no field ID, the current predictor's field ID is stored in the model,
		// so the sub-field lookup has a field to query.
		if( predictorDataModel.FieldID == null ){
			predictorDataModel.FieldID = currentPredictorManager.getInstance().getPredictorFieldID().getValue();

		}

		// Kept in a field because the adapter is built later, inside the continuation.
		context = getContext();

		Task<List<FieldsOfStudyDataModel>> tk = SubFieldOfStudyManager.getInstance().getFieldsOfStudyDataModels(predictorDataModel.FieldID);

		tk.onSuccess(new Continuation<List<FieldsOfStudyDataModel>, Void>() {
			@Override
			public Void then(Task<List<FieldsOfStudyDataModel>> task) throws Exception {

				List<FieldsOfStudyDataModel> list = task.getResult();

				Set<Integer> desiredFields = predictorDataModel.GetDesiredFieldsSet();
				gtOnItemChecked itemChecked = new gtOnItemChecked() {
					@Override
					public void onCheckChanged(int ID, boolean value) {
						PredictorDataModel pdm = (PredictorDataModel)getModel().get();

						Set<Integer> desiredFieldsSet = pdm.GetDesiredFieldsSet();
						if(value){
							if(!desiredFieldsSet.contains(ID))
								desiredFieldsSet.add(ID);
						}
						else
						{
							desiredFieldsSet.remove(ID);
						}
						// Rebuilt from the set, so an ID appears at most once; checking ID 7
						// twice, or unchecking an ID that is absent, leaves the same IDs in the
						// list.
						pdm.DesiredFieldsOfStudy = new ArrayList<Integer>(desiredFieldsSet);
						adapter.updateIntChecked(pdm.DesiredFieldsOfStudy);
					}
				};
				adapter = new CheckBoxListViewAdapter(context,R.id.CheckBoxContainer,list, desiredFields, itemChecked );
				listView.setAdapter(adapter);
				return null;
			}
		}, Task.UI_THREAD_EXECUTOR);

		return rootView;
	}
}
