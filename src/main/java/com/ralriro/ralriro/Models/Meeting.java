/*
 * Meeting record built from JSON. The JSON constructor also derives a first name from UserName and
 * registers the meeting's ID with the shared socket, while the empty constructor does neither.
 */
package com.ralriro.ralriro.Models;

import com.ralriro.ralriro.Utils.Globals;
import com.ralriro.ralriro.Utils.GuiFunctions;

import org.json.JSONObject;

public class Meeting extends JsonSourceObject {
    public int ID;
    public String Name;
    public String Image;
    public String status;
    public int statusID;
    public Integer ServiceID;
    public String ServiceName;
    public int ApplicantUserID;
    public int CoachUserID;
    public String UserName;
    public String UserFirstName;
    public GTDateTime StartDate;
    public GTDateTime EndDate;
    public boolean IsSequential;
    public boolean TimeFullyUsed;
    public int Duration;

    public Meeting(){
    }

    public Meeting(JSONObject jsonObject) {
        super(jsonObject);
        // Runs after super(jsonObject), so it reads UserName in whatever state the superclass
        // constructor left it.
        UserFirstName = GuiFunctions.GetFirstName(UserName);
        connectToSocket();
    }


    /**
     * Uses the current ID, so calling it before ID is set registers 0.
     */
    public void connectToSocket(){
        Globals.socket.connectToMeeting(ID);
    }
}
