/*
 * Selectable list entry with an integer ID, a display name and an arbitrary extra value; toString
 * shows the name. One listener can be attached, and changes made through setExtra are reported to
 * it.
 */
package com.ralriro.ralriro.Models;

import com.ralriro.ralriro.Listeners.gtOnListItemChanged;

import java.io.Serializable;

import org.json.JSONObject;

public class ListItem extends JsonSourceObject implements Serializable{
    public Integer ID;
    public String Name;
    public Object Extra;
    gtOnListItemChanged onListItemChanged;


    public ListItem() {
    }
    /**
     * ID is boxed, so an item built from JSON without an ID keeps it null, unlike items built with
     * these constructors.
     */
    public ListItem(int ID,String name){
        init(ID,name,null);
    }
    public ListItem(int ID,String name,Object extra){
        init(ID,name,extra);
    }
    public ListItem(JSONObject data){
        super(data);
    }

    public void init(int ID,String name){
        init(ID,name,null);
    }
    public void init(int ID,String name,Object extra){
        this.ID=ID;
        this.Name=name;
        this.Extra=extra;
    }

    @Override
    public String toString(){
        return Name;
    }

    public void setOnListItemChanged(gtOnListItemChanged listener){
        this.onListItemChanged=listener;
    }

    /**
     * Only setExtra notifies. init and direct field writes change Extra silently, and the listener
     * receives this item after the change.
     */
    public void setExtra(Object extra){
        this.Extra=extra;
        if(onListItemChanged!=null){
            this.onListItemChanged.onListItemChanged(this);
        }
    }
}
