/*
 * Full-screen question step showing the school layout; setView registers the layout before the
 * base onCreateView builds and returns the root view.
 */
package com.ralriro.ralriro.NewPredictorFlow.Questionnaires;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralriro.ralriro.GuiElements.GTFullScreenItem;
import com.ralriro.ralriro.R;

public class Question_School extends GTFullScreenItem {
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setView(R.layout.question_school,inflater);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
