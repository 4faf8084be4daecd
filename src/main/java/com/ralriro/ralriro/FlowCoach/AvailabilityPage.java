/*
 * Coach flow page for availability: a book-ahead spinner and a read-only availability grid. The
 * page binds to the activity's coachObject, so CoachFlowActivity must have loaded it before this
 * page is created. Tapping the grid opens AvailabilityEditor, and when that editor reports save,
 * the grid's GetAvailabilityItems is called. Next sends the chosen number of days to the server
 * and moves the flow on only when that call succeeds.
 */
package com.ralriro.ralriro.FlowCoach;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import bolts.Continuation;
import bolts.Task;

import com.ralriro.ralriro.Availability.AvailabilityLayout;
import com.ralriro.ralriro.Base.GTPageFragment;
import com.ralriro.ralriro.Listeners.gtDialogResultListener;
import com.ralriro.ralriro.Models.ListItem;
import com.ralriro.ralriro.Models.UserDataModel;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Server.CoachWrapper;
import com.ralriro.ralriro.Utils.GuiFunctions;

import java.util.ArrayList;

import org.json.JSONObject;

public class AvailabilityPage extends GTPageFragment
{
    Spinner bookAhead;
    /**
     * Read-only grid. It is never edited in place and only opens the editor when tapped.
     */
    AvailabilityLayout fakeAvailability;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        setView(R.layout.coach_availability_page, inflater);




        setModel(((CoachFlowActivity)getActivity()).coachObject);


        setBookAheadSpinner();

        fakeAvailability = findItemById(R.id.fakeAvailability);
        fakeAvailability.setEditable(false);
        fakeAvailability.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ShowAvailabilityEditor();
            }
        });





        return super.onCreateView(inflater, container, savedInstanceState);
    }




    private void setBookAheadSpinner()
    {
        ArrayList<ListItem> items = new ArrayList<ListItem>();

        // Thirty entries with IDs 0 to 29. ID 0 reads "Immediately" and ID 3 reads "3 " followed
        // by the DaysAhead label. Each item's list position equals its ID, which setSelection
        // below relies on.
        for (int i = 0 ; i < 30 ; i++)
            items.add(new ListItem(i, (i == 0) ? GuiFunctions.GetLabel("Immediately") : (Integer.toString(i) + " " + GuiFunctions.GetLabel("DaysAhead"))));

        ArrayAdapter<ListItem> bookAheadAdapter = new ArrayAdapter<ListItem>(getActivity().getBaseContext(), R.layout.simple_spinner_item_small, R.id.txt1, items);

        bookAhead = findItemById(R.id.BookAheadInDays);
        bookAhead.setAdapter(bookAheadAdapter);

        UserDataModel modelObj = (UserDataModel) getModel().get();
        // A null BookAheadInDays selects position 0, "Immediately". Otherwise the stored day count
        // is used directly as the list position.
        bookAhead.setSelection((modelObj.BookAheadInDays != null) ? modelObj.BookAheadInDays : 0, true);
    }






    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btNext:

                SaveData();

                break;
        }
    }



    private void SaveData()
    {
        // The selected item's ID is the number of days to book ahead. The second argument is
        // passed as null. Next runs only on success, so a failed save leaves the page where it is.
        CoachWrapper.saveAvailabilityForm(((ListItem)bookAhead.getSelectedItem()).ID, null).onSuccess(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) throws Exception {

                ((CoachFlowActivity)getActivity()).Next();
                return null;
            }
        });


    }




    private void ShowAvailabilityEditor()
    {

        AvailabilityEditor availabilityEditor = new AvailabilityEditor();

        availabilityEditor.setOnDialogResultListener(new gtDialogResultListener() {
            @Override
            public void onResult(Object value)
            {


                // Runs after the editor's save button is pressed, so the grid's availability items
                // are requested again once editing ends.
                fakeAvailability.GetAvailabilityItems();


            }
        });
        availabilityEditor.show(getFragmentManager(), "");




    }



}
