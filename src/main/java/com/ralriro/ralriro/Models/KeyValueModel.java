/*
 * Serializable pair of an integer id and a label, which also keeps a search text made of the label
 * and an alternate text.
 */
package com.ralriro.ralriro.Models;

import java.io.Serializable;

public class KeyValueModel implements Serializable {
    public int Key;
    public String Value;
    public String Alternate="";
    /**
     * Built only in Init, so the no-argument constructor leaves it empty even if fields are set
     * later.
     */
    private String SearchString="";
    public KeyValueModel(){};
    public KeyValueModel(int key,String value){
        Init(key,value,"");
    }
    public KeyValueModel(int key,String value,String alternate){
        Init(key,value,alternate);
    }

    public void Init(int key,String value,String alternate){
        this.Key=key;
        this.Value=value;
        // Commas become spaces, so Init(1, "Paris", "FR,France") gives the search text "Paris FR
        // France". A null alternate throws.
        this.Alternate=alternate.replace(","," ");
        this.SearchString=this.Value+" "+this.Alternate;
    }

    @Override
    public String toString(){
        return Value;
    }
    public String toSearchString(){
        return SearchString;
    }
}
