/*
 * Payment event with an ID, a name and an optional price; save hands the ID, the name and this
 * object's Stringify output to Globals.saveEvent.
 */
package com.ralriro.ralriro.Models;

import com.ralriro.ralriro.Utils.Globals;

public class PaymentEventModel extends JsonSourceObject {
	private int eventID;
	public String eventName;
	public Float price;

	public PaymentEventModel(int eventID, String eventName) {
		this.eventID = eventID;
		this.eventName = eventName;
	}

	public PaymentEventModel(int eventID, String eventName, Float price) {
		this.eventID = eventID;
		this.eventName = eventName;
		this.price = price;
	}

	public void save() {
		Globals.saveEvent(eventID, eventName, Stringify());
	}
}
