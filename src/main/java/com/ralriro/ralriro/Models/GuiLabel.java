/*
 * One interface label with its text in several languages, bound from JSON by field name. Used
 * stays false unless the JSON sets it.
 */
package com.ralriro.ralriro.Models;

import org.json.JSONObject;

public class GuiLabel extends JsonSourceObject {
    public String LabelName;
    public String English;
    public String French;
    public String Hebrew;
    public String Spanish;
    public String Portuguese;
    public String Turkish;
    public String Russian;
    public boolean Used;
    public GuiLabel(){}
    public GuiLabel(JSONObject data){
        super(data);
    }
}
