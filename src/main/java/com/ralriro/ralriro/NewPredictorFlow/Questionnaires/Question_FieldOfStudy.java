/*
 * Full-screen question step showing the field-of-study layout; the layout is registered with
 * setView before the base onCreateView, which returns the root view.
 */
package com.ralriro.ralriro.NewPredictorFlow.Questionnaires;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralriro.ralriro.GuiElements.GTFullScreenItem;
import com.ralriro.ralriro.R;

public class Question_FieldOfStudy extends GTFullScreenItem {
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setView(R.layout.question_field_of_study,inflater);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
