/*
 * Shows the law school question using only its layout, question_school_law; this class reads and
 * writes no model values itself.
 */
package com.ralriro.ralriro.NewPredictorFlow.Questionnaires.Law;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralriro.ralriro.GuiElements.GTFullScreenItem;
import com.ralriro.ralriro.R;

public class Question_Law_School extends GTFullScreenItem {


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is set before super.onCreateView builds the full-screen view.
        setView(R.layout.question_school_law, inflater);



        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
