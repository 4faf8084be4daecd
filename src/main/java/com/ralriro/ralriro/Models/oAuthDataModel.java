/*
 * Login-provider profile data (id, picture, email, name) that is Serializable, with a constructor
 * that also records which provider supplied it.
 */
package com.ralriro.ralriro.Models;

import java.io.Serializable;

import org.json.JSONObject;

public class oAuthDataModel extends JsonSourceObject implements Serializable {
    public String id;
    public String picture;
    public String email;
    public String name;
    public String providerName;

    public oAuthDataModel() {
    }

    public oAuthDataModel(JSONObject jsonObject) {
        super(jsonObject);
    }

	public oAuthDataModel(JSONObject jsonObject, String providerName) {
		super(jsonObject);
		this.providerName = providerName;
	}
}
