/*
 * Message record that can hold replies in ChildMessages, so messages can form a tree; it adds no
 * logic beyond the superclass JSON constructor.
 */
package com.ralriro.ralriro.Models;

import java.util.ArrayList;

import org.json.JSONObject;

public class MessageModel extends JsonSourceObject {
    public int ID;
    public int ReceivingUserID;
    public String ReceivingUserName;
    public int ReplyToUserID;
    /**
     * The Integer IDs here (InitiatingUserID, ParentID, MeetingID) can be null, unlike the int
     * IDs, which default to 0.
     */
    public Integer InitiatingUserID;
    public String InitiatingUserName;
    public String InitiatingUserImage;
    public String Image;
    public Integer ParentID;
    public GTDateTime CreationDate;
    public String Title;
    public String Content;
    public Integer MeetingID;
    public boolean IsNew;
    public ArrayList<MessageModel> ChildMessages;

    public MessageModel(){
    }
    public MessageModel(JSONObject jsonObject) {
        super(jsonObject);
    }
}
