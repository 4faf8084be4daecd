/*
 * Review record with author, date and feedback text; Image is an Android Bitmap field held
 * alongside the JSON data.
 */
package com.ralriro.ralriro.Models;

import android.graphics.Bitmap;

import org.json.JSONObject;

public class ReviewModel extends JsonSourceObject {
	public String UserName;
	public String Date;
	public String Feedback;
	public Bitmap Image;

	public ReviewModel() {
	}

	public ReviewModel(JSONObject jsonObject){
		super(jsonObject);
	}
}
