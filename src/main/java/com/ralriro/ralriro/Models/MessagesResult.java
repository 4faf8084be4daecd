/*
 * Message list for one user, sorted newest first on construction. When the list is reported
 * incomplete, a null entry is appended at the end, and images can be looked up by user ID.
 */
package com.ralriro.ralriro.Models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

public class MessagesResult extends JsonSourceObject {
    public int UserID;
    public String UserName;
    public ArrayList<MessageModel> Messages;
    public ArrayList<ImageModel> Images;
    public boolean IsCompleteList;

    public MessagesResult(){
    }

    public MessagesResult(JSONObject jsonObject) {
        super(jsonObject);
        // Sorts by CreationDate in descending order: a message at 2000 ms comes before one at 1000
        // ms, and equal times compare as 0.
        Collections.sort(Messages, new Comparator<MessageModel>() {
            public int compare(MessageModel v1, MessageModel v2) {
                return v2.CreationDate.getMillis() > v1.CreationDate.getMillis() ? 1 : (v2.CreationDate.getMillis() < v1.CreationDate.getMillis() ? -1 : 0);
            }
        });
        // This trailing null is a placeholder element, so any code that walks Messages must allow
        // one null at the end.
        if(!IsCompleteList)
            Messages.add(null);

    }

    /**
     * Linear search that returns the Image of the first entry whose ID equals userID, or null when
     * none matches.
     */
    public String getUserImage(int userID){
        for (ImageModel image : Images) {
            if(image.ID == userID) return image.Image;
        }

        return null;
    }

}
