/*
 * Coach service with a coach-side Price and an applicant-side ApplicantPrice that differ by the
 * factor Globals.ralriroFee + 1. The two setters convert one into the other, and each rounds to
 * cents.
 */
package com.ralriro.ralriro.Models;

import com.ralriro.ralriro.Utils.Globals;

import org.json.JSONObject;

public class ServiceModel extends JsonSourceObject {
	public int ID;
	public String Name;
	public String Description;
	public int Index;
	public boolean IsTaskBased;
	public boolean isCustomService;

	public int CoachServiceID;
	public int CustomServiceID;
	public int GTServiceID;

	public double Price;
	public double ApplicantPrice;
	public int Time;
	public boolean IsActive;
	public String Note;

	public int DurationValue;
	public DurationValuesModel DurationModel;

	public ServiceModel() {
	}

	public ServiceModel(JSONObject jsonObject){
		super(jsonObject);
		// Price is rounded first so that ApplicantPrice is derived from the rounded value.
		Price = Math.round(Price * 100) / 100.0;
		SetApplicantPrice();
	}

	/**
	 * Inverse of SetApplicantPrice: with a fee of 0.15, 115 / 1.15 gives 100.0, and
	 * SetApplicantPrice turns 100 back into 115.0.
	 */
	public void SetCoachPrice()
	{
		Price = ApplicantPrice / (Globals.ralriroFee + 1);
		Price = Math.round(Price * 100) / 100.0;
	}

	public void SetApplicantPrice()
	{
		ApplicantPrice = Price * (Globals.ralriroFee + 1);
		ApplicantPrice = Math.round(ApplicantPrice * 100) / 100.0;
	}

}
