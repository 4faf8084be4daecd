/*
 * Holds one chat entry. After the base constructor, the JSON constructor marks the entry as the
 * current user's when InitiatingUser equals the ID from CurrentUserManager.
 */
package com.ralriro.ralriro.Models;

import com.ralriro.ralriro.Managers.CurrentUserManager;

import java.util.UUID;

import org.json.JSONObject;

public class ChatItemModel extends JsonSourceObject {
    public String Image;
    public String Content;
    public GTDateTime Date;
    public int MeetingID;
    public int MessageType;
    public int InitiatingUser;
    public UUID UUID;
    public boolean IsCurrentUser;
    public boolean isSending;
    public boolean isBlocked;

    public ChatItemModel()
    {
    }

    public ChatItemModel(JSONObject sourceObject)
    {
        super(sourceObject);
        // The no-argument constructor leaves IsCurrentUser false, so callers building entries by
        // hand must set it themselves.
        IsCurrentUser = InitiatingUser == CurrentUserManager.getInstance().getUserId();
    }

    public void setImage(String content)
    {
        Image = content;
    }
}
