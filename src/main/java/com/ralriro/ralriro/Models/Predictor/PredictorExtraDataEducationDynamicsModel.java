/*
 * Holds personal, contact and eligibility details (name, age, address, phone, citizenship,
 * military affiliation, consent) plus list-item choices for location, education level, start time,
 * funding and English proficiency.
 */
package com.ralriro.ralriro.Models.Predictor;

import com.ralriro.ralriro.Models.JsonSourceObject;
import com.ralriro.ralriro.Models.ListItem;

import java.io.Serializable;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class PredictorExtraDataEducationDynamicsModel extends JsonSourceObject implements Serializable{

    public Integer SchoolID;
    public Integer FieldID;
    public String FirstName;
    public String LastName;
    public Double Age;
    public String ZipCode;
    /**
     * Each ListItem starts as a non-null empty object, so a model built with the no-argument
     * constructor can be read without null checks.
     */
    public ListItem Country = new ListItem();
    public ListItem State = new ListItem();
    public ListItem City = new ListItem();
    public String Address;
    public ListItem HighestLevelOfEducation = new ListItem();
    public ListItem TimeToStartDate = new ListItem();
    public ListItem FundingStatus = new ListItem();
    public ListItem EnglishProficiency = new ListItem();
    public Integer YearOfHighSchoolGraduation;
    public String PhoneNumber;
    public boolean IsUnitedStatesCitizen;
    public boolean HasMilitaryAffiliation;
    public boolean IsTCPAConsentSigned;

    public PredictorExtraDataEducationDynamicsModel(){
    }

    /**
     * The JSON is bound twice, and the second binding is what leaves the ListItem fields holding
     * parsed values rather than the empty defaults.
     */
    public PredictorExtraDataEducationDynamicsModel(JSONObject jobj) {
        super(jobj);
        // The field initializers above ran after the base constructor's parse, so parse again.
        bindJsonObject(new WeakReference<>(jobj));
    }
}
