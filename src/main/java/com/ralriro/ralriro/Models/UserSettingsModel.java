/*
 * Account settings whose IsPrivate flag is held inverted in memory and flipped back only while
 * serializing.
 */
package com.ralriro.ralriro.Models;

import org.json.JSONObject;

public class UserSettingsModel extends JsonSourceObject {
	public String FirstName;
	public String LastName;
	public String EmailAddress;
	public String PaypalAccount;
	public boolean IsPrivate;

	public UserSettingsModel() {
	}

	public UserSettingsModel(JSONObject jsonObject){
		super(jsonObject);
		// Flips the loaded value once, e.g. false from the server is held as true.
		IsPrivate = !IsPrivate;
	}

	//IsPrivate is kept inverted locally; restore the server's meaning while serializing
	@Override
	public String Stringify(){
		IsPrivate = !IsPrivate;
		String stringify = super.Stringify();
		// The second flip restores the in-memory value, so calling Stringify leaves the object as
		// it was.
		IsPrivate = !IsPrivate;
		return stringify;
	}
}
