/*
 * Full-screen GPA question with two linked number fields, the GPA and its scale maximum. Each
 * field's text listener turns its parsed value into a bound on the other field and revalidates
 * that field, which keeps GPA at or below GPAMax. Bounds are also seeded from the stored model
 * when the view is built.
 */
package com.ralriro.ralriro.NewPredictorFlow.Questionnaires;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralriro.ralriro.GuiElements.GTEditText;
import com.ralriro.ralriro.GuiElements.GTFullScreenItem;
import com.ralriro.ralriro.Listeners.gtOnTextChangedListener;
import com.ralriro.ralriro.Models.Predictor.PredictorDataModel;
import com.ralriro.ralriro.R;

public class Question_GPA extends GTFullScreenItem {
	GTEditText txtGPA, txtGPAMax;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setView(R.layout.question_gpa,inflater);
		View rootView = super.onCreateView(inflater, container, savedInstanceState);

		txtGPA = (GTEditText)findItemById(R.id.GPA);
		txtGPAMax = (GTEditText)findItemById(R.id.GPAMax);

		if( txtGPA != null ) {
			txtGPA.setOnTextChangedListener(new gtOnTextChangedListener() {
				@Override
				public void textChanged(View v, String text) {
					// Text that does not parse as a float, including empty text, sets the bound to
					// 0; typing 3.5 here makes 3.5 the lowest allowed maximum.
					float val = 0;
					try { val = Float.parseFloat(text); } catch (Exception e) {/*do nothing...*/}
					txtGPAMax.setMinVal(val);
					txtGPAMax.validate(false);
				}
			});
		}

		if( txtGPAMax != null ) {
			txtGPAMax.setOnTextChangedListener(new gtOnTextChangedListener() {
				@Override
				public void textChanged(View v, String text) {
					float val = 0;
					try { val = Float.parseFloat(text); } catch (Exception e) {/*do nothing...*/}
					txtGPA.setMaxVal(val);
					txtGPA.validate(false);
				}
			});
		}

		// Restores the cross bounds from values already saved in the model, since the listeners
		// only fire on later edits.
		PredictorDataModel pdm = (PredictorDataModel)getModel().get();
		if( pdm.GPA != null ) {
			txtGPAMax.setMinVal(pdm.GPA.floatValue());
		}
		if( pdm.GPAMax != null ) {
			txtGPA.setMaxVal(pdm.GPAMax.floatValue());
		}

		return rootView;
	}
}
