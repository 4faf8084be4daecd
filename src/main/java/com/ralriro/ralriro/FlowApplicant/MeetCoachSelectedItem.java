/*
 * A card in the coach list that shows one coach's flags, price text and a generated description,
 * and forwards its button clicks. Init must be called before the view is created. onCreateView
 * reads coachModel, and Init writes the coach's Description from the home-country and studies
 * strings built below. The meet button goes to the listener set with setOnMeetCoachListener. The
 * read-more button opens the coach profile.
 */
package com.ralriro.ralriro.FlowApplicant;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralriro.ralriro.Base.FlowActivity;
import com.ralriro.ralriro.Base.GTFragment;
import com.ralriro.ralriro.Listeners.gtMeetCoachListener;
import com.ralriro.ralriro.Models.Country;
import com.ralriro.ralriro.Models.Education;
import com.ralriro.ralriro.Models.GTEnumerators;
import com.ralriro.ralriro.Models.UserDataModel;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.UserProfile.CoachPublicProfile;
import com.ralriro.ralriro.Utils.Globals;
import com.ralriro.ralriro.Utils.GuiFunctions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class MeetCoachSelectedItem extends GTFragment {

    public MeetCoachSelectedItem()
    {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setView(R.layout.applicant_meet_coach_selected_item, inflater);

        //Set the country images
        GuiFunctions.setCountryImages(coachModel, (ViewGroup)getView().findViewById(R.id.countryImagesContainer));

        return super.onCreateView(inflater, container, savedInstanceState);
    }
    UserDataModel coachModel;
    int coachIndex;

    public void Init(UserDataModel coach, int coachIndex)
    {
        this.coachIndex=coachIndex;
        this.coachModel=coach;
        setModel(coach);
        // The "We think ... because" prefix is added only when MatchingStudies is non-null. Index
        // 0 gets the "best" label and any other index gets "good". The result is "<prefix><Name>
        // is from <countries> and studied <studies>."
        coachModel.Description = (coachModel.MatchingStudies!=null? "We think "+coachModel.Name+" is "+GuiFunctions.GetLabel(coachIndex==0?"best":"good")+" coach for you because ":"") + coachModel.Name + " is from " + GetHomeCountriesString() + " and studied " + GetStudies() + ".";
    }

    public String limitString(String s, int max) { return GuiFunctions.LimitString(s, max); }

    public String getPriceText()
    {
        // Follows the same price pattern as the order page: a paid price gives "$<fixPrice> /
        // <minutes> min" and zero gives "Free <minutes> min".
        return (coachModel.InitialMeetingPrice>0 ? "$"+Double.toString(Globals.fixPrice(coachModel.InitialMeetingPrice))+" / " : "Free ")+ coachModel.InitialMeetingTime +" min";
    }

    /**
     * Joins the home countries with ", " and replaces the last comma with the "And" label. For
     * example, A, B, C becomes "A, B, C", then "A, B" + " " + And + " C". A null or empty list
     * gives "".
     */
    String GetHomeCountriesString(){
        String res = "";
        if(coachModel.HomeCountries != null){
            for (String homeCountry : coachModel.HomeCountries) {
                if(res.length()>0)
                    res+=", "+homeCountry;
                else
                    res = homeCountry;
            }
        }

        int lastCommaIndex = res.lastIndexOf(',');
        if(lastCommaIndex>0){
            res = res.substring(0,res.lastIndexOf(","))+" "+ GuiFunctions.GetLabel("And")+res.substring(res.lastIndexOf(',')+1);
        }
        return res;
    }

    String GetStudies()
    {
        String resStr = "";
        // Uses MatchingStudies when it has entries and falls back to the full Education list
        // otherwise.
        WeakReference<List<Education>> weakStudies = new WeakReference<>(coachModel.MatchingStudies != null && coachModel.MatchingStudies.size()>0? coachModel.MatchingStudies : coachModel.Education);
        ArrayList<Country> countries = new ArrayList<Country>();
        for (int i = 0; i < weakStudies.get().size(); i++) {

            String countryName = weakStudies.get().get(i).country;
            String field = weakStudies.get().get(i).field;

            // Entries with a blank field or a blank country are skipped.
            if(field==null || field.trim().length()==0 || countryName==null || countryName.trim().length()==0)
                continue;

            Country resCountry=null;
            // Groups entries by exact country name with a linear search, keeping first-seen order.
            for(int j = 0; j<countries.size();j++){
                if(countryName.equals(countries.get(j).Name)) {
                    resCountry = countries.get(j);
                    break;
                }
            }

            if(resCountry==null){
                resCountry = new Country();
                resCountry.Name = countryName;
                countries.add(resCountry);
                resCountry.FieldsOfStudy= new ArrayList<>();
            }

            boolean isFieldExists = false;
            for(int k=0;k<resCountry.FieldsOfStudy.size();k++) {
                // Duplicate fields are compared trimmed and case-insensitively, so the first
                // spelling seen is the one kept.
                if (field.toLowerCase().trim().equals(resCountry.FieldsOfStudy.get(k).toLowerCase().trim()))
                    isFieldExists = true;
            }

            if(isFieldExists==false)
                resCountry.FieldsOfStudy.add(field.trim());
        }

        for (Country country : countries) {
            StringBuilder countryStrB = new StringBuilder();

            for (String fieldOfStudy : country.FieldsOfStudy) {
                countryStrB.append((countryStrB.length()>0?", ":"")+fieldOfStudy);
            }

            // Within one country, the last comma becomes the "And" label, and then " In <country>"
            // is appended.
            if(countryStrB.lastIndexOf(",")>0)
                countryStrB = new StringBuilder(countryStrB.substring(0,countryStrB.lastIndexOf(","))+" "+GuiFunctions.GetLabel("And")+countryStrB.substring(countryStrB.lastIndexOf(",")+1));

            String countryStr = countryStrB +" "+ GuiFunctions.GetLabel("In")+" "+country.Name;
            // Skips a country string already contained in the result.
            if(resStr.indexOf(countryStr)==-1)
                resStr += (resStr.length()>0?", ":"")+countryStr;
        }
        // Replaces the last remaining comma in the whole string. If A, B and C are all in X, the
        // per-country step gives "A, B And C In X", and this step turns it into "A And B And C In
        // X".
        if(resStr.lastIndexOf(",")>0)
            resStr = resStr.substring(0,resStr.lastIndexOf(","))+" "+GuiFunctions.GetLabel("And")+resStr.substring(resStr.lastIndexOf(",")+1);
        return resStr;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btMeetCoach:
                // Clicks are ignored when no listener has been set.
                if(meetCoachListener!=null)meetCoachListener.onMeetCoach(coachModel);
                break;
            case R.id.btReadMore:
                // Inside the applicant flow the profile opens as a flow page. Otherwise a
                // CoachPublicProfile is shown with the coach ID as its model.
                if(getActivity() instanceof FlowActivity) {
                    ((FlowActivity) getActivity()).setPage(GTEnumerators.applicantPages.COACH_PROFILE, coachModel.ID);
                }
                else{
                    CoachPublicProfile cpp = new CoachPublicProfile();
                    cpp.setModel(coachModel.ID);
                    getBaseActivity().ShowFragment(cpp);
                }
                break;
        }
    }


    gtMeetCoachListener meetCoachListener;
    public void setOnMeetCoachListener(gtMeetCoachListener listener){meetCoachListener=listener;}
}
