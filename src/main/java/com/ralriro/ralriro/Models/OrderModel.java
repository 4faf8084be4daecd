/*
 * Order draft for booking a meeting, filled from an existing Meeting, from a coach profile, or
 * from a coach plus a chosen service. Coach data supplies fallback title, duration, price and
 * image. Service data is applied afterwards and replaces title, duration, service ID and price.
 * getPrice then applies any coupon and rounds to cents.
 */
package com.ralriro.ralriro.Models;

import com.ralriro.ralriro.Utils.Globals;

import java.util.ArrayList;

public class OrderModel extends JsonSourceObject {
	public String campaignName;
	public UserDataModel coachModel;
	public CouponModel coupon;
	public int meetingID;
	public String meetingTitle;
	public int meetingDuration;
	public String Image;
	public GTDateTime dateTime;	public double price;
	public Integer serviceType;
	public Integer serviceID;

	/**
	 * A primitive copy taken when the object is created, so later changes to Globals.ralriroFee do
	 * not reach existing orders.
	 */
	public double ralriroFee = Globals.ralriroFee;


	public OrderModel(Meeting meeting) {
		meetingID = meeting.ID;
		meetingTitle = meeting.ServiceName;
		// Duration in minutes from the start/end gap, e.g. 5,400,000 ms / 1000 / 60 = 90; with no
		// EndDate, the stored Duration is used.
		meetingDuration = meeting.EndDate != null ? (int)((meeting.EndDate.getMillis() - meeting.StartDate.getMillis()) / 1000 / 60) : meeting.Duration;
		Image = meeting.Image;
		dateTime = meeting.StartDate;
	}

	public OrderModel(UserDataModel coachModel) {
		setDataAccordingToCoachModel(coachModel);
	}

	/**
	 * Service data is applied after coach data, so the service's title, duration and price replace
	 * the coach's initial-meeting values.
	 */
	public OrderModel(UserDataModel coachModel, int serviceType, ServiceModel serviceModel, double price) {
		this.serviceType = serviceType;
		this.price = price;
		setDataAccordingToCoachModel(coachModel);
		setDataAccordingToServiceModel(serviceModel);
	}

	public OrderModel(UserDataModel coachModel, Integer serviceType, Integer serviceID){
		setDataAccordingToCoachModel(coachModel);
		this.serviceType = serviceType;
		// serviceID must be set before the lookup below, because the list overload matches
		// services against this field.
		this.serviceID = serviceID;

		// Set price according to ServiceType and ServiceID (1 = custom, 2 = fixed)
		if(serviceType != null && serviceID != null){
			switch (serviceType){
				case 1:
					setDataAccordingToServiceModel(coachModel.CustomServices); break;
				case 2:
					setDataAccordingToServiceModel(coachModel.FixedServices); break;
			}
		}
	}

	/**
	 * Applies the first service whose ID equals serviceID; if none matches, the coach fallbacks
	 * stay in place.
	 */
	private void setDataAccordingToServiceModel(ArrayList<ServiceModel> services) {
		for (ServiceModel service:services) {
			if(service.ID == serviceID){
				setDataAccordingToServiceModel(service);
				break;
			}
		}
	}

	public void setDataAccordingToCoachModel(UserDataModel coachModel) {
		this.coachModel = coachModel;

		// Set price according to InitialMeeting price, to show anything at first.
		price = price > 0 ? price : coachModel.InitialMeetingPrice;
		// Each fallback only fills an unset value (price 0 or less, duration 0, title null), but
		// Image is always replaced with the coach's.
		meetingDuration = meetingDuration == 0 ? coachModel.InitialMeetingTime : meetingDuration;
		meetingTitle = meetingTitle == null ? coachModel.InitialMeetingName : meetingTitle;
		Image = coachModel.Image;
	}

	private void setDataAccordingToServiceModel(ServiceModel serviceModel) {
		meetingTitle = serviceModel.Name;
		meetingDuration = serviceModel.Time;
		serviceID = serviceModel.ID;
		price = serviceModel.Price;
	}

	/**
	 * An amount coupon is subtracted directly, e.g. 50 - 5 = 45; otherwise a percentage of the
	 * price is taken off. The result is rounded to two decimals, e.g. 19.996 becomes 1999.6,
	 * rounds to 2000, and returns 20.0.
	 */
	public double getPrice(){
		double tmpPrice = price;
		if (coupon != null){
			if(coupon.DiscountAmount != null)
				tmpPrice = tmpPrice - coupon.DiscountAmount;
			else
				tmpPrice = tmpPrice - (tmpPrice * (coupon.DiscountPercentage / 100));
		}

		return Math.round(tmpPrice * 100) / 100.0;
	}
}
