/*
 * Shows school preferences as a bubble picker backed by the predictor model's PreferencesForSchool
 * list. The adapter builds one bubble per list item and marks it selected when its Extra is above
 * zero. The picker listener writes 1 or 0 back into Extra on select and deselect, so the model
 * itself holds the selection state.
 */
package com.ralriro.ralriro.NewPredictorFlow.Questionnaires;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralriro.ralriro.GuiElements.GTFullScreenItem;
import com.ralriro.ralriro.Models.ListItem;
import com.ralriro.ralriro.Models.Predictor.PredictorDataModel;
import com.ralriro.ralriro.R;
import com.igalata.bubblepicker.BubblePickerListener;
import com.igalata.bubblepicker.adapter.BubblePickerAdapter;
import com.igalata.bubblepicker.model.PickerItem;
import com.igalata.bubblepicker.rendering.BubblePicker;

import org.jetbrains.annotations.NotNull;

public class Question_SchoolPreferences extends GTFullScreenItem {

	BubblePickerAdapter bubblePickerAdapter;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setView(R.layout.question_school_preferences, inflater);

		BubblePicker picker = (BubblePicker) findItemById(R.id.bubblePicker);
		picker.setCenterImmediately(true);
		picker.setZOrderOnTop(false);
		// Captured as final so the adapter and listener callbacks, which run later, read and write
		// this same model instance.
		final PredictorDataModel predictorDataModel = (PredictorDataModel)getModel().get();

		bubblePickerAdapter = new BubblePickerAdapter() {

			@Override
			public int getTotalCount() {
				// Reports no bubbles when the model or its preference list is missing.
				if( predictorDataModel == null || predictorDataModel.PreferencesForSchool == null )
					return  0;
				return predictorDataModel.PreferencesForSchool.size();
			}

			@NotNull
			@Override
			public PickerItem getItem(int position) {
				ListItem item = predictorDataModel.PreferencesForSchool.get(position);
				if( item == null )
					return null;
				PickerItem pickerItem = new PickerItem();
				// Extra is cast to int, so it must hold an integer; 1 shows the bubble selected,
				// while 0 or a missing value leaves it unselected.
				if( item.Extra != null )
					pickerItem.setSelected(((int)item.Extra) > 0);
				pickerItem.setTitle(item.Name);
				pickerItem.setOverlayAlpha(1.0f);
				pickerItem.setColor(getResources().getColor(R.color.gtBlue));
				pickerItem.setTextColor(getResources().getColor(R.color.white));

				return pickerItem;
			}
		};

		picker.setAdapter(bubblePickerAdapter);

		picker.setListener(new BubblePickerListener() {
			@Override
			public void onBubbleSelected(PickerItem item) {
				// Finds the list item by comparing its Name with the bubble title; when nothing is
				// found, the model stays unchanged.
				ListItem listItem = predictorDataModel.PreferencesForSchool.find(lstItem -> lstItem.Name == item.getTitle());
				if( listItem == null ) return;
				listItem.Extra = 1;
			}

			@Override
			public void onBubbleDeselected(PickerItem item) {
				ListItem listItem = predictorDataModel.PreferencesForSchool.find(lstItem -> lstItem.Name == item.getTitle());
				if( listItem == null ) return;
				listItem.Extra = 0;
			}
		});

		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
