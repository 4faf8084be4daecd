/*
 * User profile built from JSON, with derived fields computed in init after the superclass
 * constructor. init keeps the full name, shortens Name to a first name, and derives education
 * countries. It can also sort jobs and education to pick the most recent of each. Finally it
 * copies the cheapest service into the initial-meeting fields that OrderModel uses as fallbacks.
 */
package com.ralriro.ralriro.Models;

import com.ralriro.ralriro.Utils.Globals;
import com.ralriro.ralriro.Utils.GuiFunctions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

public class UserDataModel extends JsonSourceObject {
	public Integer ID;
	public String Name;
	public String FullName;
	public String Image;
	public Education RecentEducation;
	public ArrayList<Education> Education;
	public ArrayList<Country> EducationCountries;
	public Job RecentJob;
	public ArrayList<Job> Jobs;
	public ArrayList<LanguageModel> Languages;
	public ArrayList<String> HomeCountries;
	public Double TimeZoneOffset;
	public String CurrentPosition;
	public String Summary;
	public Integer ReviewsCount;
	public String BestTip;
	public Integer Rating;
	public ArrayList<ReviewModel> Reviews;
	public double ReviewRating;
	public Integer BookAheadInDays;
	public ArrayList<ServiceModel> FixedServices;
	public ArrayList<ServiceModel> CustomServices;
	public CheapestServiceModel CheapestPrice;
	public String InitialMeetingName;
	public double InitialMeetingPrice;
	public int InitialMeetingTime;
	public String Description;
	public String MatchDescription;
	public Integer Role;
	public Boolean IsFollowing;
	public boolean AlreadyRecommended;
	public Double Rank;
	public ArrayList<Education> MatchingStudies;

	public UserDataModel() {
	}

	/**
	 * Same as the two-argument constructor with sortHistory false, so init leaves RecentJob and
	 * RecentEducation untouched and does not reorder the lists.
	 */
	public UserDataModel(JSONObject jsonObject) {
		super(jsonObject);

		init(false);
	}

	public UserDataModel(JSONObject jsonObject, boolean sortHistory) {
		super(jsonObject);
		init(sortHistory);
	}


	private void init(boolean sortHistory) {
		// FullName must copy Name before Name is overwritten with the first name; swapping these
		// two lines would lose the full name.
		FullName = Name;
		Name = GuiFunctions.GetFirstName(FullName);

		// Reads Education and HomeCountries as loaded, before any sorting below.
		EducationCountries = GuiFunctions.GetEducationCountries(Education, HomeCountries);

		if(sortHistory) {
			if (Jobs != null && Jobs.size() > 0) {
				// Entries with no start date sort to the front; otherwise descending start date, so
				// index 0 is the latest dated entry or an undated one.
				Collections.sort(Jobs, new Comparator<Job>() {
					public int compare(Job obj1, Job obj2) {
						if (obj1.startDate == null)
							return -1;
						if (obj2.startDate == null)
							return 1;
						return obj2.startDate.compareTo(obj1.startDate);
					}
				});

				// The list is known to be non-empty here, so this takes the first element after
				// sorting.
				RecentJob = Jobs.size() > 0 ? Jobs.get(0) : new Job();
			}

			if (Education != null && Education.size() > 0) {
				Collections.sort(Education, new Comparator<Education>() {
					public int compare(Education obj1, Education obj2) {
						// Same ordering by end date: undated entries first, then descending.
						if (obj1.endDate == null)
							return -1;
						if (obj2.endDate == null)
							return 1;
						return obj2.endDate.compareTo(obj1.endDate);
					}
				});

				RecentEducation = Education.size() > 0 ? Education.get(0) : new Education();
			}
		}

		// When present, the cheapest price overrides the initial meeting name, price and minutes;
		// without it, those fields keep their loaded values.
		if(CheapestPrice != null) {
			InitialMeetingName = CheapestPrice.ServiceName;
			InitialMeetingPrice = CheapestPrice.Price;
			InitialMeetingTime = CheapestPrice.Minutes;
		}
	}

	/**
	 * Returns InitialMeetingPrice passed through Globals.fixPrice, leaving the field itself
	 * unchanged.
	 */
	public double getPrice(){
		return Globals.fixPrice(InitialMeetingPrice);
	}

	/**
	 * Joins language names with ", ", e.g. English and French give "English, French"; a null list
	 * gives an empty string.
	 */
	public String getLanguages(){
		StringBuilder stringBuilder = new StringBuilder();
		if(Languages != null){
			for (LanguageModel language:Languages) {
				stringBuilder.append(stringBuilder.length() > 0 ? ", " : "");
				stringBuilder.append(language.Name);
			}
		}
		return stringBuilder.toString();
	}

	/**
	 * Joins the home country strings the same way as getLanguages, and also returns an empty
	 * string for a null list.
	 */
	public String getHomeCountries(){
		StringBuilder stringBuilder = new StringBuilder();
		if(HomeCountries != null){
			for (String home : HomeCountries) {
				stringBuilder.append(stringBuilder.length() > 0 ? ", " : "");
				stringBuilder.append(home);
			}
		}
		return stringBuilder.toString();
	}
}
