/*
 * Lets a coach build the education and job lists of the shared coach model, which comes from
 * CoachFlowActivity.coachObject so other steps see the same object. Every add or remove changes
 * the model lists first, and then showItems rebuilds both list layouts from them, so the rows
 * mirror the model. Saved items are deleted on the server before they leave the list. New items
 * live only in the model until saveData sends both whole lists and the activity moves to the next
 * step.
 */
package com.ralriro.ralriro.FlowCoach;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.ralriro.ralriro.Base.GTPageFragment;
import com.ralriro.ralriro.Models.Education;
import com.ralriro.ralriro.Models.Job;
import com.ralriro.ralriro.Models.UserDataModel;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Server.UserProfileWrapper;
import com.ralriro.ralriro.Utils.GuiFunctions;
import com.ralriro.ralriro.Utils.JsonFunctions;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Coach step listing the coach's education and jobs. Items are added from the two small forms and
 * removed with their "X" (saved items are deleted on the server at once); Next saves both lists
 * in one request as {"Education":[...],"Jobs":[...]} and moves on.
 */
public class EducationInfo extends GTPageFragment {

    UserDataModel coachModel;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView(R.layout.coach_education_info, inflater);
        setModel(((CoachFlowActivity) getActivity()).coachObject);
        coachModel = (UserDataModel) getModel().get();
        // Null Education or Jobs lists are replaced with empty ones, so the rest of this class can
        // iterate and add to them without null checks.
        if (coachModel.Education == null)
            coachModel.Education = new ArrayList<>();
        if (coachModel.Jobs == null)
            coachModel.Jobs = new ArrayList<>();

        // Rows are drawn only after super.onCreateView has produced the view that holds the list
        // layouts.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        showItems();
        return view;
    }

    /**
     * Clears both list layouts before adding one row per model item, so calling it again after any
     * change never duplicates rows.
     */
    void showItems() {
        cleanLayout(R.id.educationList);
        for (Education education : coachModel.Education)
            addRow(R.id.educationList, join(", ", education.degree, education.field, education.school, education.Year), education, education.id);

        cleanLayout(R.id.jobsList);
        // A job reads like "Coach, Acme, 2010 - 2014". With only a start year the inner join gives
        // "2010", and with neither year it gives an empty string that the outer join skips.
        for (Job job : coachModel.Jobs)
            addRow(R.id.jobsList, join(", ", job.title, job.institute, join(" - ", job.startDate, job.endDate)), job, job.id);
    }

    /**
     * Joins the parts that are set, e.g. ("BA", null, "Yale") gives "BA, Yale".
     */
    private String join(String separator, Object... parts) {
        StringBuilder text = new StringBuilder();
        for (Object part : parts) {
            // Null parts and parts with empty text are skipped, so no separator is doubled or left
            // at either end.
            if (part == null || part.toString().length() == 0)
                continue;
            text.append(text.length() > 0 ? separator : "").append(part);
        }
        return text.toString();
    }

    private void addRow(int listId, String text, final Object item, final int id) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);

        TextView label = new TextView(getContext());
        label.setText(text);
        label.setTextColor(Color.BLACK);
        // Zero width with weight 1 lets the label take all the room the X button leaves.
        label.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        row.addView(label);

        Button btRemove = new Button(getContext());
        btRemove.setText("X");
        btRemove.setOnClickListener(v -> removeItem(item, id));
        row.addView(btRemove);

        ((LinearLayout) findItemById(listId)).addView(row);
    }

    /**
     * Unsaved items (id 0) are only dropped from the list.
     */
    private void removeItem(final Object item, int id) {
        if (id <= 0) {
            dropItem(item);
            return;
        }
        // Education and job ids both go through deleteEducationItem. The row is removed only if
        // the request succeeds, so a failed delete leaves the item listed.
        UserProfileWrapper.deleteEducationItem(id, getActivity()).onSuccess(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) {
                dropItem(item);
                return null;
            }
        });
    }

    private void dropItem(Object item) {
        // Removing from both lists covers either kind of item, and the list that doesn't hold it
        // is left unchanged.
        coachModel.Education.remove(item);
        coachModel.Jobs.remove(item);
        showItems();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btAddEducation:
                addEducation();
                break;
            case R.id.btAddJob:
                addJob();
                break;
            case R.id.btNext:
                saveData();
                break;
        }
    }

    private void addEducation() {
        // The school is checked without clearing the form, so an empty school leaves every typed
        // field in place.
        if (GuiFunctions.IsNullOrEmptyString(GetTextFromControl(R.id.txtSchool)))
            return;
        Education education = new Education();
        education.school = takeText(R.id.txtSchool);
        education.degree = takeText(R.id.txtDegree);
        education.field = takeText(R.id.txtField);
        education.country = takeText(R.id.txtEducationCountry);
        education.Year = toYear(takeText(R.id.txtYear));
        education.prepare();
        coachModel.Education.add(education);
        showItems();
    }

    private void addJob() {
        // Same rule as addEducation, with the job title as the required field.
        if (GuiFunctions.IsNullOrEmptyString(GetTextFromControl(R.id.txtTitle)))
            return;
        Job job = new Job();
        job.title = takeText(R.id.txtTitle);
        job.institute = takeText(R.id.txtInstitute);
        job.country = takeText(R.id.txtJobCountry);
        job.startDate = toYear(takeText(R.id.txtStartYear));
        job.endDate = toYear(takeText(R.id.txtEndYear));
        coachModel.Jobs.add(job);
        showItems();
    }

    /**
     * Returns the field's trimmed text and empties the field for the next item.
     */
    private String takeText(int id) {
        EditText field = findItemById(id);
        String text = field.getText().toString().trim();
        field.setText("");
        return text;
    }

    /**
     * Parses the whole text as an int: "2015" gives 2015, while empty or non-numeric text such as
     * "2015a" gives null instead of throwing.
     */
    private Integer toYear(String text) {
        try {
            return Integer.valueOf(text);
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    private void saveData() {
        // The whole lists are sent each time, including items already saved. The request body is
        // built by hand from the two Stringify results.
        String data = "{\"Education\":" + JsonFunctions.Stringify(coachModel.Education) + ",\"Jobs\":" + JsonFunctions.Stringify(coachModel.Jobs) + "}";
        // Moves on only when the request succeeds
        UserProfileWrapper.saveEducationForUser(data, getActivity()).onSuccess(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) {
                ((CoachFlowActivity) getActivity()).Next();
                return null;
            }
        });
    }
}
