/*
 * Holds a list of chat entries plus the other user's image, built empty or from a JSON object.
 */
package com.ralriro.ralriro.Models;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChatResultsModel extends JsonSourceObject {

    public ArrayList<ChatItemModel> Chats;
    public String OtherUserImage;

    public ChatResultsModel()
    {
    }

    public ChatResultsModel(JSONObject sourceObject)
    {
        super(sourceObject);
    }
}
