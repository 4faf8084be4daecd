/*
 * Shows the sub-fields of the chosen field of study in a multi-select stacked list. The sub-fields
 * are fetched asynchronously and turned on the UI thread into ListItem entries. Each entry's
 * selected state comes from the model's desired fields. The fragment registers itself as each
 * item's change listener, and onListItemChanged adds or removes the item ID and rewrites
 * DesiredFieldsOfStudy.
 */
package com.ralriro.ralriro.NewPredictorFlow.Questionnaires;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bolts.Continuation;
import bolts.Task;

import com.ralriro.ralriro.GuiElements.GTFullScreenItem;
import com.ralriro.ralriro.GuiElements.GTMultiSelectStackedList;
import com.ralriro.ralriro.Listeners.gtOnListItemChanged;
import com.ralriro.ralriro.Managers.SubFieldOfStudyManager;
import com.ralriro.ralriro.Managers.currentPredictorManager;
import com.ralriro.ralriro.Models.GSNew.FieldsOfStudyDataModel;
import com.ralriro.ralriro.Models.ListItem;
import com.ralriro.ralriro.Models.Predictor.PredictorDataModel;
import com.ralriro.ralriro.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * This is the sub field selection question, shown as a multi-select stacked list
 */
public class Question_Sub_Field_Multi extends GTFullScreenItem implements gtOnListItemChanged {
	Context context;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setView(R.layout.question_sub_field_multi,inflater);
		View rootView = super.onCreateView(inflater, container, savedInstanceState);

		final GTMultiSelectStackedList multiSelectStackedList = (GTMultiSelectStackedList)findItemById(R.id.multiSelectStackedList);
		final PredictorDataModel predictorDataModel = (PredictorDataModel)getModel().get();
		// Falls back to the current predictor's field ID and stores it in the model before the
		// lookup.
		if( predictorDataModel.FieldID == null ){
			predictorDataModel.FieldID = currentPredictorManager.getInstance().getPredictorFieldID().getValue();
		}

		context = getContext();

		Task<List<FieldsOfStudyDataModel>> tk = SubFieldOfStudyManager.getInstance().getFieldsOfStudyDataModels(predictorDataModel.FieldID);

		// The list is built only on success and on the UI thread, because setItems changes views.
		tk.onSuccess(new Continuation<List<FieldsOfStudyDataModel>, Void>() {
			@Override
			public Void then(Task<List<FieldsOfStudyDataModel>> task) throws Exception {
				List<ListItem> list = new ArrayList<>();
				List<FieldsOfStudyDataModel> listOfFields = task.getResult();

				Set<Integer> desiredFields = predictorDataModel.GetDesiredFieldsSet();
				for( FieldsOfStudyDataModel field: listOfFields ) {
					// An item starts selected when its ID is already in the model's desired set,
					// for example after returning to this step.
					Boolean isSelected = desiredFields.contains(field.Value);
					ListItem item = new ListItem(field.Value,field.Label,isSelected);
					item.setOnListItemChanged(Question_Sub_Field_Multi.this);
					list.add(item);
				}
				multiSelectStackedList.setItems(list);
				return null;
			}
		}, Task.UI_THREAD_EXECUTOR);

		return rootView;
	}

	@Override
	public void onListItemChanged(ListItem item) {
		// Items without a checked state are ignored; otherwise Extra must hold a Boolean.
		if( item.Extra == null ) return;

		boolean isChecked = (boolean)item.Extra;


		PredictorDataModel predictorDataModel = (PredictorDataModel)getModel().get();
		Set<Integer> desiredIntSet = predictorDataModel.GetDesiredFieldsSet();
		if( isChecked ){
			if( !desiredIntSet.contains(item.ID) )
				desiredIntSet.add(item.ID);
		}
		else {
			desiredIntSet.remove(item.ID);
		}
		// Rebuilt from the set, so each ID appears once regardless of repeated check events.
		predictorDataModel.DesiredFieldsOfStudy = new ArrayList<>(desiredIntSet);
	}
}
