/*
 * Coach questionnaire page. It shows the coach's saved details, and when nobody is signed in it
 * also shows email, password and profile-feedback fields. Any click saves the form through
 * CoachWrapper.saveCoachUserData along with the token given to setToken. On success, a user who is
 * not signed in is shown ProfilePrivacyQuestion and the flow moves on with Next. The model comes
 * from the activity's coachObject, so CoachFlowActivity must have loaded it first.
 */
package com.ralriro.ralriro.FlowCoach;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bolts.Continuation;
import bolts.Task;

import com.ralriro.ralriro.Base.GTPageFragment;
import com.ralriro.ralriro.GuiElements.GTMultiAutoCompleteTextView;
import com.ralriro.ralriro.Managers.CurrentUserManager;
import com.ralriro.ralriro.Models.UserDataModel;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Server.CoachWrapper;
import com.ralriro.ralriro.Utils.GuiFunctions;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class CoachQuestionnaire extends GTPageFragment
{


    /**
     * Set by CoachFlowActivity from intentData right after this page is created, and sent to the
     * server as the coach token. It is null if intentData had no token.
     */
    private String token;
    UserDataModel coachModel;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        setView(R.layout.coach_quesionnaire, inflater);
        setModel(((CoachFlowActivity) getActivity()).coachObject);

        // The view-visibility and countries steps below read this model, so it must be set before
        // them.
        coachModel = (UserDataModel) getModel().get();



        //If the user is already signed in, hide the bottom sign in fields
        boolean isSignedIn = CurrentUserManager.getInstance().hasUserId();

        findItemById(R.id.emailAndPasswordContainer).setVisibility(!isSignedIn ? View.VISIBLE : View.GONE);
        findItemById(R.id.ProfileFeedbackAllowed).setVisibility(!isSignedIn ? View.VISIBLE : View.GONE);


        GTMultiAutoCompleteTextView countries = findItemById(R.id.HomeCountries);


        // The base class return value is ignored; getView() is returned at the end. The saved
        // countries are written after the base call finishes.
        super.onCreateView(inflater, container,  savedInstanceState);


        //Close the countries drop down before filling in the saved values
        countries.dismissDropDown();
        countries.setText(coachModel.getHomeCountries());



        return getView();
    }




    /**
     * Any click on the page, whatever its id, triggers a save.
     */
    @Override
    public void onClick(View v)
    {
        saveData();
    }



    private void saveData()
    {



        RequestParams params = new RequestParams();


        params.put("name", getValueFromView("Name"));
        params.put("homeCountries", GuiFunctions.StringifyArray(((String)getValueFromView("HomeCountries")).split(",")));
        params.put("currentPosition", getValueFromView("CurrentPosition"));
        params.put("bestTip", getValueFromView("BestTip"));
        params.put("emailAddress", getValueFromView("txtEmail"));
        params.put("password", getValueFromView("txtPassword"));
        params.put("coachToken", token);
        params.put("profileFeedbackAllowed", getValueFromView("ProfileFeedbackAllowed"));





        // HomeCountries is split on commas without trimming, so "France, Spain" gives "France" and
        // " Spain". ProfileFeedbackAllowed is cast to Boolean, so that view must return a Boolean
        // even when it is hidden.
        CoachWrapper.saveCoachUserData((String)getValueFromView("Name"),
                                                  GuiFunctions.StringifyArray((((String)getValueFromView("HomeCountries")).split(","))),
                                                  (String)getValueFromView("CurrentPosition"),
                                                  (String)getValueFromView("BestTip"),
                                                  (String)getValueFromView("txtEmail"),
                                                  (String)getValueFromView("txtPassword"),
                                                  token,
                (Boolean)getValueFromView("ProfileFeedbackAllowed"),
                                                  getActivity()).onSuccess(new Continuation<JSONObject, Void>() {
            // Sign-in state is checked after the save. A user who is not signed in sees the
            // privacy dialog, and Next runs at once without waiting for that dialog's answer.
            @Override
            public Void then(Task<JSONObject> task) throws Exception
            {

                //If the user is not signed in, show the DialogFragment asking about the privacy setting
                if (!CurrentUserManager.getInstance().hasUserId())
                    new ProfilePrivacyQuestion().show(getFragmentManager(), null);



                ((CoachFlowActivity) getActivity()).Next();
                return null;
            }
        });


    }



    /**
     * Must be called before any save, because saveData reads the token.
     */
    public void setToken(String token)
    {
        this.token = token;
    }
}
