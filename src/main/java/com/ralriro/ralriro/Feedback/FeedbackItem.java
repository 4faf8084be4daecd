/*
 * Shows one feedback question as a child fragment and writes the user's answer straight into the
 * question's model object whenever the control changes. setModel must run before the view is
 * created, since onCreateView reads AnswerType to pick the control: 1 shows a rating bar, 2 a
 * switch and 3 a text field, and only the matching control is shown and given a listener. The
 * model object is shared with the dialog that created this fragment, so the dialog sees the
 * answers when it saves.
 */
package com.ralriro.ralriro.Feedback;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RatingBar;

import com.ralriro.ralriro.Base.GTFragment;
import com.ralriro.ralriro.GuiElements.GTEditText;
import com.ralriro.ralriro.Listeners.gtOnTextChangedListener;
import com.ralriro.ralriro.Models.FeedbackItemModel;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Utils.GuiFunctions;

public class FeedbackItem extends GTFragment {
    FeedbackItemModel question;

    AppCompatRatingBar ratingBar;
    SwitchCompat switchControl;
    GTEditText editText;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView(R.layout.feedback_item,inflater);

        setControlsByModel();

        // After setControlsByModel() is finished, the controls on our page are available for us to access and set event listeners
        ratingBar = findItemById(R.id.feedbackAnswerRating);
        switchControl = findItemById(R.id.feedbackAnswerBoolean);
        editText = findItemById(R.id.Answer);

        ratingBar.setVisibility(question.AnswerType == 1 ? View.VISIBLE : View.GONE);
        switchControl.setVisibility(question.AnswerType == 2 ? View.VISIBLE : View.GONE);
        editText.setVisibility(question.AnswerType == 3 ? View.VISIBLE : View.GONE);

        // Any other AnswerType leaves all three controls hidden and sets no listener.
        switch (question.AnswerType) {
            case 1:
                ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                        // The float rating is rounded to a whole number, so 3.5 stars is stored as
                        // 4.
                        question.Answer = Math.round(rating);
                    }
                });
                break;
            case 2:
                switchControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        question.Answer = isChecked;
                    }
                });
                break;
            case 3:
                editText.setOnTextChangedListener(new gtOnTextChangedListener() {
                    @Override
                    public void textChanged(View view, String newText) {
                        // The condition groups as (text not empty and no answer yet) or (an answer
                        // exists). Empty text never creates an answer, but once an answer exists,
                        // every change replaces it, including clearing the field.
                        if (!GuiFunctions.IsNullOrEmptyString(newText) && question.Answer== null || question.Answer != null) {
                            question.Answer = newText;
                        }
                    }
                });
        }



        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void setModel(Object model) {
        super.setModel(model);
        question = (FeedbackItemModel) model;
    }
}
