/*
 * A dialog fragment that builds an edit form for one JSON-backed model object from a list of field
 * descriptions, and hands the object to a result listener when it is saved. setData must be called
 * before the dialog is shown, because onCreateView inflates the layout and at once runs
 * layoutTheSet, which reads both the model and the descriptions. Each control is tagged with its
 * model field name, and the base fragment's binding fills the controls from the model. saveData
 * validates, dismisses the dialog and then delivers the model to the listener after a short delay.
 */
package com.ralriro.ralriro.GuiElements;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.ralriro.ralriro.Base.GTDialogFragment;
import com.ralriro.ralriro.Listeners.gtDialogResultListener;
import com.ralriro.ralriro.Listeners.gtOnItemSelectedListener;
import com.ralriro.ralriro.Models.DynamicUIModel;
import com.ralriro.ralriro.Models.JsonSourceObject;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Utils.GuiFunctions;

import java.util.ArrayList;

public class GTDynamicUIEditor extends GTDialogFragment {
    ArrayList<DynamicUIModel> dynamicUIModelSet = new ArrayList<>();
    String title;
    LinearLayout linearLayout;
    int padding = GuiFunctions.getDP(16) ;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView(R.layout.dynamic_ui_editor, inflater);

        linearLayout = findItemById(R.id.container);

        View view = getView();
        layoutTheSet();

        return view;
    }

    /**
     * The caller's description list is kept by reference, not copied.
     */
    public void setData(JsonSourceObject model, ArrayList<DynamicUIModel> dynamicUIModelSet, String title) {
        this.setModel(model);
        this.dynamicUIModelSet = dynamicUIModelSet;
        this.title = title;
    }

    public void layoutTheSet() {
        // Clearing first lets the autocomplete handler call this again without duplicating
        // controls.
        linearLayout.removeAllViews();

        for (final DynamicUIModel dynamicUIModel : dynamicUIModelSet) {

            // Fields the model reports as disabled get neither a label nor a control.
            if (!((JsonSourceObject) getModel().get()).isFieldEnabled(dynamicUIModel.modelField)) continue;

            if (!GuiFunctions.IsNullOrEmptyString(dynamicUIModel.labelForEdit)) {
                TextView label = new TextView(getContext());
                label.setText(dynamicUIModel.labelForEdit);

                linearLayout.addView(label);
                // Layout params are read after addView, because LinearLayout assigns default
                // params when the child is added.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) label.getLayoutParams();

                layoutParams.leftMargin = 0;
                layoutParams.rightMargin = 0;
                layoutParams.topMargin = GuiFunctions.getDP(2);
                layoutParams.bottomMargin = GuiFunctions.getDP(2);
            }

            View view = null;

            switch (dynamicUIModel.type) {
                // The first button, optionA, shows offText and the second, optionB, shows onText.
                // Both use fixed resource ids that are the same in every radio group.
                case RADIO_FIELD :
                    RadioButton rbA;
                    RadioButton rbB;
                    RadioGroup rg = new RadioGroup(getContext());
                    view = rg;

                    rbA = new RadioButton(getContext());
                    rbB = new RadioButton(getContext());

                    rbA.setText(dynamicUIModel.offText);
                    rbB.setText(dynamicUIModel.onText);

                    rbA.setId(R.id.optionA);
                    rbB.setId(R.id.optionB);

                    rg.addView(rbA);
                    rg.addView(rbB);

                    break;
                case SWITCH_FIELD :
                    Switch switchT;
                    switchT = new Switch(getContext());
                    view = switchT;

                    // A null description text keeps the switch's own default label.
                    switchT.setTextOn(dynamicUIModel.onText != null ? dynamicUIModel.onText : switchT.getTextOn());
                    switchT.setTextOff(dynamicUIModel.offText != null ? dynamicUIModel.offText : switchT.getTextOff());
                    break;
                case TEXT_FIELD :
                    GTEditText textField = new GTEditText(getContext());
                    view = textField;

                    textField.isRequired = dynamicUIModel.isRequired;
                    break;
                case NUMBER_FIELD :
                    GTEditText number = new GTEditText(getContext());
                    view = number;

                    number.setInputType(InputType.TYPE_CLASS_NUMBER);

                    number.isRequired = dynamicUIModel.isRequired;

                    // Bounds are set only when the description gives them; otherwise GTEditText
                    // keeps NaN, meaning that side is unbounded.
                    if (dynamicUIModel.minVal != null) {
                        number.setMinVal(dynamicUIModel.minVal);
                    }

                    if (dynamicUIModel.maxVal != null) {
                        number.setMaxVal(dynamicUIModel.maxVal);
                    }

                    break;
                case AUTOCOMPLETE_FIELD :
                    GTAutoCompleteTextView autoComplete = new GTAutoCompleteTextView(getContext());
                    view = autoComplete;

                    autoComplete.set(dynamicUIModel.category);
                    autoComplete.isRequired = dynamicUIModel.isRequired;
                    // Picking a suggestion writes its text straight into the model field and
                    // rebuilds the form, so every control reloads from the updated model.
                    autoComplete.setOnItemSelectedAlternateActionListener(new gtOnItemSelectedListener() {
                        @Override
                        public void onItemSelected(Object data, int index) {
                            ((JsonSourceObject) getModel().get()).setValue(dynamicUIModel.modelField, data.toString());
                            layoutTheSet();
                        }
                    });

                    autoComplete.clearFocus();

                    break;
            }

            view.setTag(dynamicUIModel.modelField);
            linearLayout.addView(view);
        }

        Button btSave = new Button(getContext());

        btSave.setBackgroundResource(R.drawable.orange_button);
        // The save button is added last and has no tag, so it is not tied to any model field.
        btSave.setText("[Save]");
        btSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveData();
            }
        });
        btSave.setTextColor(Color.WHITE);

        linearLayout.addView(btSave);

        // Binding is switched on only after every control exists, and then the controls are filled
        // from the model.
        bindToModel = true;
        setControlsByModel();
    }

    public void saveData() {
        if (validate(null)) {
            if (dialogResultListener != null) {
                final gtDialogResultListener resultListener = dialogResultListener;
                // The listener is copied into a final local and posted with a 100 ms delay.
                // Because of this, dismiss below runs before the result is delivered.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resultListener.onResult(getModel().get());
                    }
                }, 100);
            }

            dismiss();
        }
    }
}
