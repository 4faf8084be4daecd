/*
 * Asks how many recommenders there are, from zero to three, and a 1 to 10 letter strength for
 * each, stored in the model's PredictorLawRecommendersSelections. A radio choice calls
 * setNumberOfRecommenders, which rebuilds the rows and trims or grows the model list. Each row's
 * edit field reports through textChanged, which writes LetterQuality to the entry at that field's
 * index. originalValues keeps entries dropped by a lower count, so a higher count brings them back
 * with their values.
 */
package com.ralriro.ralriro.NewPredictorFlow.Questionnaires.Law;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralriro.ralriro.GuiElements.GTEditText;
import com.ralriro.ralriro.GuiElements.GTFullScreenItem;
import com.ralriro.ralriro.Listeners.gtOnTextChangedListener;
import com.ralriro.ralriro.Models.ListItem;
import com.ralriro.ralriro.Models.Predictor.Law.PredictorLawModel;
import com.ralriro.ralriro.Models.Predictor.Law.PredictorLawRecommendersModel;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Utils.GuiFunctions;

import java.util.ArrayList;

public class Question_Recommenders extends GTFullScreenItem implements RadioGroup.OnCheckedChangeListener, gtOnTextChangedListener {

    /**
     * Never shrinks: it starts as the model list and gains each newly created entry, so it always
     * holds at least as many entries as the model list.
     */
    ArrayList<PredictorLawRecommendersModel> originalValues;
    RadioGroup radioGroup;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        setView(R.layout.question_recommenders, inflater);

        radioGroup = findItemById(R.id.recommendersRadioGroup);

        PredictorLawModel predictorLawModel = (PredictorLawModel) getModel().get();
        // A copy of the model's list, so an entry added to both lists is held once in each.
        originalValues = new ArrayList<>(predictorLawModel.PredictorLawRecommendersSelections);

        View fullView = super.onCreateView(inflater, container, savedInstanceState);

        // The saved count is applied before the listener is attached, so the radio check made here
        // does not call onCheckedChanged.
        setNumberOfRecommenders(predictorLawModel.PredictorLawRecommendersSelections.size());
        radioGroup.setOnCheckedChangeListener(this);

        return fullView;

    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {

        switch (radioGroup.getCheckedRadioButtonId()){

            case R.id.rdoRecommender0:
                setNumberOfRecommenders(0);
                break;

            case R.id.rdoRecommender1:
                setNumberOfRecommenders(1);
                break;

            case R.id.rdoRecommender2:
                setNumberOfRecommenders(2);
                break;

            case R.id.rdoRecommender3:
                setNumberOfRecommenders(3);
                break;

        }
    }

    /**
     * Rebuilds one input row per recommender and checks the matching radio button. The model list
     * holds exactly the chosen number; originalValues gives entries back when the count goes up.
     */
    public void setNumberOfRecommenders(int numberOfRecommenders)
    {

        LinearLayout recommendersStrengthContainer = findItemById(R.id.recommendersStrengthContainer);
        recommendersStrengthContainer.removeAllViews();

        PredictorLawModel predictorLawModel = (PredictorLawModel) getModel().get();

        for (int index = 0; index < numberOfRecommenders; index++)
        {

            // Only indexes past the end of the model list are filled, one at a time in order, so
            // each new entry lands at position index. Example: with 1 model entry, 2 in
            // originalValues and a count of 3, index 1 reuses originalValues[1], and index 2
            // creates a new entry added to both lists.
            if (index > predictorLawModel.PredictorLawRecommendersSelections.size() - 1)
            {
                if (originalValues.size() > index)
                    predictorLawModel.PredictorLawRecommendersSelections.add(originalValues.get(index));
                else
                {
                    PredictorLawRecommendersModel recommender = new PredictorLawRecommendersModel();
                    // New entries start with the recommender ListItem(3, "Judge"); no
                    // LetterQuality is set here.
                    recommender.Recommender         = new ListItem(3, "Judge");
                    predictorLawModel.PredictorLawRecommendersSelections.add(recommender);
                    originalValues.add(recommender);
                }
            }

            recommendersStrengthContainer.addView(createTextField(predictorLawModel, index));
        }

        // Removes the entry at position numberOfRecommenders until only the first
        // numberOfRecommenders remain. With 3 entries and a count of 1, it removes the second
        // entry and then the former third, while originalValues keeps both.
        while (predictorLawModel.PredictorLawRecommendersSelections.size() > numberOfRecommenders)
            predictorLawModel.PredictorLawRecommendersSelections.remove(numberOfRecommenders);

        // A count above 3, which a longer saved list can produce, builds all its rows but checks
        // no button.
        switch (numberOfRecommenders)
        {

            case 0:
                radioGroup.check(R.id.rdoRecommender0);
                break;

            case 1:
                radioGroup.check(R.id.rdoRecommender1);
                break;

            case 2:
                radioGroup.check(R.id.rdoRecommender2);
                break;

            case 3:
                radioGroup.check(R.id.rdoRecommender3);
                break;

        }
    }

    public LinearLayout createTextField(PredictorLawModel predictorLawModel, int index)
    {

        // Set text field
        GTEditText txtStrength = new GTEditText(getContext());
        // A saved LetterQuality of 0 or less leaves the field empty, so its "1 - 10" hint shows.
        int savedValue = predictorLawModel.PredictorLawRecommendersSelections.get(index).LetterQuality;

        if (savedValue > 0)
            txtStrength.setText(Integer.toString(savedValue));

        // The row's index ties text changes back to the matching list entry in textChanged.
        txtStrength.index = index;
        txtStrength.setMinVal(0);
        txtStrength.setMaxVal(10);
        txtStrength.setIsRequired(true);
        txtStrength.setInputType(InputType.TYPE_CLASS_NUMBER);
        txtStrength.setHint("1 - 10");
        txtStrength.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        txtStrength.isRequired = true;
        txtStrength.setOnTextChangedListener(this);

        // Set text view
        TextView txtInstruction = new TextView(getContext());
        txtInstruction.setTextColor(getResources().getColor(R.color.gtGray));
        // Labels are 1-based: index 0 shows "Recommender 1".
        txtInstruction.setText("Recommender [index]".replace("[index]", Integer.toString(index + 1)));
        txtInstruction.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);

        // Set parent layout
        LinearLayout holder = new LinearLayout(getContext());
        holder.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(GuiFunctions.getDP(8), 0, GuiFunctions.getDP(8), 0);
        holder.setLayoutParams(params);

        // Add children to parent layout
        holder.addView(txtStrength);
        holder.addView(txtInstruction);


        return holder;

    }

    @Override
    public void textChanged(View view, String value) {
        GTEditText txt = (GTEditText) view;
        PredictorLawModel predictorLawModel = (PredictorLawModel) getModel().get();

        // Empty text, or text that is not an integer, stores 1; other integers are stored as
        // parsed, with no range check in this method.
        int newValue = 1;

        if (!GuiFunctions.IsNullOrEmptyString(value))
        {
            try {

                newValue = Integer.parseInt(value);

            } catch (NumberFormatException exc)
            {
                newValue = 1;
            }

        }

        // Rows exist only for entries in the model list, and originalValues is at least as long,
        // so txt.index finds an entry in both lists.
        predictorLawModel.PredictorLawRecommendersSelections.get(txt.index).LetterQuality  = newValue;
        originalValues.get(txt.index).LetterQuality  = newValue;

    }
}
