/*
 * Serializable pair of a string key and any value, with optional extra data. toString returns the
 * key, so printing the object shows the key.
 */
package com.ralriro.ralriro.Models;

import java.io.Serializable;

public class KeyValue implements Serializable {
    public String Key;
    public Object Value;
    public Object ExtraData;

    public KeyValue() {
    }
    ;
    public KeyValue(String key,Object value){
        init(key,value,null);
    }
    public KeyValue(String key,Object value,Object ExtraData){
        init(key,value,ExtraData);
    }

    /**
     * Shared by both constructors; the two-argument form passes null ExtraData.
     */
    public void init(String key,Object value,Object ExtraData){
        this.Key=key;
        this.Value=value;
        this.ExtraData=ExtraData;
    }

    @Override
    public String toString(){
        return Key;
    }
}
