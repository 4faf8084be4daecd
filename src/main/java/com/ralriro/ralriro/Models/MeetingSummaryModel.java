/*
 * Summary of one meeting, keyed by meetingID, holding topic, tool and follow-up text; it adds
 * nothing to the superclass constructor.
 */
package com.ralriro.ralriro.Models;

import org.json.JSONObject;

public class MeetingSummaryModel extends JsonSourceObject {
	public int meetingID;
	public String mainTopics;
	public String toolsGiven;
	public String furtherHelp;

	public MeetingSummaryModel() {
	}

	public MeetingSummaryModel(JSONObject jsonObject){
		super(jsonObject);
	}

}
