/*
 * Tuition question with a radio group whose buttons map to values 0 to 50 in steps of 10. A saved
 * Tuition value reselects its button when the view is built. Each later selection writes its value
 * back into the model.
 */
package com.ralriro.ralriro.NewPredictorFlow.Questionnaires;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.ralriro.ralriro.GuiElements.GTFullScreenItem;
import com.ralriro.ralriro.Models.Predictor.PredictorDataModel;
import com.ralriro.ralriro.R;

public class Question_Tuition extends GTFullScreenItem implements RadioGroup.OnCheckedChangeListener {
	RadioGroup radioGroup;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setView(R.layout.question_tuition, inflater);
		View rootView = super.onCreateView(inflater, container, savedInstanceState);

		RadioGroup radioGroup = (RadioGroup) findItemById(R.id.tuitionRadioGroup);

		PredictorDataModel predictorDataModel = (PredictorDataModel) getModel().get();

		if( predictorDataModel != null && predictorDataModel.Tuition != null ) {
			// Button IDs are named k plus the value, so Tuition 20 resolves by name to R.id.k20
			// and checks that button.
			String radioBtnId = "k"+Integer.toString(predictorDataModel.Tuition);
			int id = getResources().getIdentifier(radioBtnId, "id", getContext().getPackageName());
			radioGroup.check(id);
		}

		// Attached after the saved choice is restored, so the restore does not trigger
		// onCheckedChanged.
		radioGroup.setOnCheckedChangeListener(this);
		return rootView;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		PredictorDataModel predictorDataModel = (PredictorDataModel) getModel().get();
		switch(checkedId){
			case R.id.k0:
				predictorDataModel.Tuition = 0;
				break;
			case R.id.k10:
				predictorDataModel.Tuition = 10;
				break;
			case R.id.k20:
				predictorDataModel.Tuition = 20;
				break;
			case R.id.k30:
				predictorDataModel.Tuition = 30;
				break;
			case R.id.k40:
				predictorDataModel.Tuition = 40;
				break;
			case R.id.k50:
				predictorDataModel.Tuition = 50;
				break;
			// Any other ID leaves Tuition unchanged.
			default:
				break;
		}
	}
}
