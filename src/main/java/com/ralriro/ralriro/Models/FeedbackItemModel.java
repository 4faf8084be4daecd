/*
 * Holds one feedback question with its answer. DeviceTypeID 2 and the Globals device token come
 * from field initializers that run after super(data), so they replace any JSON values for those
 * keys.
 */
package com.ralriro.ralriro.Models;

import com.ralriro.ralriro.Utils.Globals;

import org.json.JSONObject;

public class FeedbackItemModel extends JsonSourceObject {
    public int QuestionID;
    public String Question;
    public int AnswerType;
    public int DeviceTypeID=2;
    public String DeviceToken= Globals.deviceToken;
    public Object Answer;
    public FeedbackItemModel(){
    }
    public FeedbackItemModel(JSONObject data){
        super(data);
    }
}
