package com.ralriro.ralriro.FlowCoach;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.ralriro.ralriro.Base.GTDialogFragment;
import com.ralriro.ralriro.Listeners.gtOnDismissListener;
import com.ralriro.ralriro.Models.DurationValuesModel;
import com.ralriro.ralriro.Models.ServiceModel;
import com.ralriro.ralriro.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Edits one ServiceModel in place: name, description, duration (from the parent's
 * durationValues), the coach's price and the applicant's price (each derived from the other by
 * the model's price methods), active, task based and a note. The fields are bound to the model
 * by id; Save also copies the texts over. Closing calls onDismissListener.
 */
public class ServiceItemEditor extends GTDialogFragment {

    /**
     * Supplies durationValues for the spinner; the reference doesn't keep the Services page
     * reachable.
     */
    public WeakReference<Services> parent;
    public gtOnDismissListener onDismissListener;
    ServiceModel model;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView(R.layout.service_item_editor, inflater);
        bindToModel = true;
        model = (ServiceModel) getModel().get();
        View view = super.onCreateView(inflater, container, savedInstanceState);

        setDurationSpinner();

        final EditText txtPrice = findItemById(R.id.Price);
        final EditText txtApplicantPrice = findItemById(R.id.ApplicantPrice);
        // Only the field being typed in drives the other, so the setText below doesn't loop back
        txtPrice.addTextChangedListener(new PriceWatcher(txtPrice, () -> {
            // Empty text sets Price to 0 and recomputes ApplicantPrice from it.
            model.Price = parsePrice(txtPrice);
            model.SetApplicantPrice();
            // This setText reaches the other field's watcher while that field lacks focus, so it
            // runs nothing.
            txtApplicantPrice.setText(Double.toString(model.ApplicantPrice));
        }));
        txtApplicantPrice.addTextChangedListener(new PriceWatcher(txtApplicantPrice, () -> {
            model.ApplicantPrice = parsePrice(txtApplicantPrice);
            model.SetCoachPrice();
            txtPrice.setText(Double.toString(model.Price));
        }));

        return view;
    }

    private void setDurationSpinner() {
        // Without a parent the spinner is empty and the model's duration is left as it was.
        ArrayList<DurationValuesModel> durations = parent != null && parent.get() != null ? parent.get().durationValues : new ArrayList<>();
        Spinner spnDuration = findItemById(R.id.spnDuration);
        spnDuration.setAdapter(new ArrayAdapter<DurationValuesModel>(getActivity().getBaseContext(), R.layout.simple_spinner_item_small, R.id.txt1, durations));
        // Matched by Value; with no match the spinner stays on its first item. false skips the
        // animation.
        for (int i = 0; i < durations.size(); i++) {
            if (durations.get(i).Value == model.DurationValue)
                spnDuration.setSelection(i, false);
        }
        spnDuration.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The same list backs the adapter, so position indexes it directly.
                DurationValuesModel duration = durations.get(position);
                model.DurationModel = duration;
                model.DurationValue = duration.Value;
                // DurationModel, DurationValue and Time are set together so they agree.
                model.Time = duration.Minutes;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Empty or unreadable text counts as 0.
     */
    private double parsePrice(EditText field) {
        try {
            // e.g. " 12.5 " gives 12.5.
            return Double.parseDouble(field.getText().toString().trim());
        } catch (Exception ex) {
            return 0;
        }
    }

    @Override
    public void onClick(View v) {
        // Save takes Price as the source and recomputes ApplicantPrice from it.
        if (v.getId() == R.id.btSave) {
            model.Name = GetTextFromControl(R.id.Name);
            model.Description = GetTextFromControl(R.id.Description);
            model.Note = GetTextFromControl(R.id.Note);
            model.Price = parsePrice(findItemById(R.id.Price));
            model.SetApplicantPrice();
            // dismiss leads to onDestroyView, which calls onDismissListener.
            dismiss();
        } else
            super.onClick(v);
    }

    /**
     * Every way of closing ends here; onDestroy later clears this dialog's fields.
     */
    @Override
    public void onDestroyView() {
        if (onDismissListener != null)
            onDismissListener.onDismiss();
        super.onDestroyView();
    }

    /**
     * Runs its action after each change typed into its own field while that field has focus.
     */
    static class PriceWatcher implements TextWatcher {
        final EditText field;
        final Runnable action;

        PriceWatcher(EditText field, Runnable action) {
            this.field = field;
            this.action = action;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (field.hasFocus())
                action.run();
        }
    }
}
