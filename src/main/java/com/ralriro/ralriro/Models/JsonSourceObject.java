/*
 * Base for model classes that fill their public fields from a JSONObject by reflection, matching
 * each JSON key to a public field of the same name. bindJsonObject picks a conversion per key.
 * Nested objects become new model instances, and JSON arrays become an ArrayList or GTList of
 * models or raw items, or a comma-joined string. Strings become a GTDateTime or a decoded Bitmap
 * when the field type asks for it. getValue and setValue follow dotted paths such as "Job.title"
 * through nested model fields. setValue also passes FirstName and LastName to CurrentUserManager.
 * Each key is handled in its own try block, so a failing key does not stop the rest.
 */
package com.ralriro.ralriro.Models;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.ralriro.ralriro.Base.GTList;
import com.ralriro.ralriro.Managers.CurrentUserManager;
import com.ralriro.ralriro.Utils.GuiFunctions;
import com.ralriro.ralriro.Utils.JsonFunctions;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class JsonSourceObject implements Serializable {
    /**
     * Only a weak reference is held, so getJson can return null once the source JSON is collected.
     * It is not serialized, so a deserialized model gives null too.
     */
    private transient WeakReference<JSONObject> mJSONObject;
    /**
     * Returns true for every name here; subclasses can override it per field.
     */
    public boolean isFieldEnabled(String fieldName){ return true;}
    public JSONObject getJson(){
        if(mJSONObject==null){
            return null;
        }
        return mJSONObject.get();
    }
    public JsonSourceObject(){}
    /**
     * Binding runs inside this super constructor, before a subclass's own field initializers.
     * Those initializers therefore overwrite any value the JSON set for the same field.
     */
    public JsonSourceObject(JSONObject json) {
        mJSONObject=new WeakReference<JSONObject>(json);
        bindJsonObject(mJSONObject);
    }

    public void bindJsonObject(WeakReference<JSONObject> json) {
        if(json==null || json.get()==null){
            return;
        }
        // names() returns null for an empty JSONObject, which leaves every field as it was.
        JSONArray names=json.get().names();
        for(int i=0; names!=null && i<names.length();i++){
            String attrName=null;
            Class<?> jsonType;
            Field field=null;

            try{
                attrName=names.get(i).toString();
                // The runtime class of the JSON value drives the nested-object and plain-array
                // branches; the declared field type drives the others. The list branch is tested
                // before the plain-array branch, so list fields get lists.
                jsonType=json.get().get(attrName).getClass();
                // getField finds only public fields, inherited ones included. A key with no such
                // field throws NoSuchFieldException and is skipped silently by the catch below.
                field = this.getClass().getField(attrName);
                                /*if attribute is json*/
                if(jsonType==JSONObject.class) {
                    if(field.getType().getClass()== JsonSourceObject.class.getClass()) {
                        // The class name is read from Class.toString, which prints "class X", with
                        // the prefix removed before loading. The field type needs a public
                        // no-argument constructor.
                        JsonSourceObject obj=((JsonSourceObject)Class.forName(field.getType().toString().replace("class ","")).getConstructor().newInstance());
                        obj.bindJsonObject(new WeakReference<>(json.get().getJSONObject(attrName)));
                        field.set(this, obj);
                    }else{
                        bindJsonObject(new WeakReference<>(json.get().getJSONObject(attrName)));
                    }
                }
                /*if attribute is array of object*/
                else if(field.getType()==ArrayList.class || field.getType()==GTList.class){
                    // The element type comes from the field's generic declaration; for example,
                    // ArrayList<Job> loads Job. A raw list field fails this cast, and the key is
                    // skipped.
                    ParameterizedType listType = (ParameterizedType)field.getGenericType();
                    JSONArray arr=json.get().getJSONArray(attrName);
                    List list;
                    if(field.getType()==GTList.class){
                        list=new GTList<>();
                    }else {
                        list = new ArrayList<>();
                    }
                    try {
                        // Elements need a public constructor taking a JSONObject. When
                        // construction fails, the raw JSON item is added instead, so ["a","b"]
                        // bound into ArrayList<String> keeps the two strings. If the element class
                        // cannot be loaded, the field is left unset.
                        Class<?> cl = Class.forName(listType.getActualTypeArguments()[0].toString().replace("class ", ""));
                        for(int k=0;k<arr.length();k++){
                            try {
                                list.add(cl.getConstructor(JSONObject.class).newInstance(arr.getJSONObject(k)));
                            }catch(Exception E){
                                list.add(arr.get(k));
                            }
                        }
                        field.set(this,list);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                /*if attribute is array of simple types*/
                else if(jsonType ==JSONArray.class){
                    JSONArray jsonList=json.get().getJSONArray(attrName);
                    StringBuilder sb=new StringBuilder("");
                    for(int j=0;j<jsonList.length();j++){
                        if(sb.length()>0){
                            sb.append(", ");
                        }
                        sb.append(jsonList.getString(j));
                    }
                    if(sb.length()==0){
                        field.set(this,"");
                    }else{
                        field.set(this,sb.toString());
                    }
                }
                /*if attribute is date time*/
                else if(field.getType()==GTDateTime.class){
                    // Text that GuiFunctions.IsNullOrEmptyString rejects leaves the field as it
                    // was. Other text goes to GTDateTime(String), which hands it to Joda.
                    String value=json.get().getString(attrName);
                    if(!GuiFunctions.IsNullOrEmptyString(value)){
                        field.set(this,new GTDateTime(value));
                    }

                }else if(field.getType() == Bitmap.class){
                    // The JSON string is Base64 image data. Invalid Base64 throws and the key is
                    // skipped; bytes BitmapFactory cannot decode give null, which is stored.
                    byte[] decodedString = Base64.decode(json.get().getString(attrName), Base64.DEFAULT);
                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    field.set(this,decodedByte);
                }
                else if(field.getType()==Double.class || field.getType()==double.class){
                    // Going through toString accepts numbers and numeric strings alike, such as 3
                    // or "3.5". For a primitive double field, Field.set unboxes.
                    field.set(this,Double.valueOf(json.get().get(attrName).toString()));
                }
                else if (field.getType()==Float.class || field.getType()==float.class) {
                    field.set(this, Float.valueOf(json.get().get(attrName).toString()));
                }
                /*if attribute is simple type*/
                else {
                    // The value is assigned as is, so its class must fit the field. An Integer
                    // into an int or Integer field works, but a JSON number into a String field
                    // throws and the key is skipped.
                    Object value=json.get().get(attrName);

                    if(value!=null && value.toString()!="null") {
                        field.set(this, value);
                    }

                }
            }catch(Exception ex){
                // A stack trace is printed only when the field existed and the JSON value was not
                // null. Missing fields and null values fail silently.
                try {
                    if(field!=null && !json.get().isNull(attrName)){
                        ex.printStackTrace();
                    }
                }catch(Exception ex2){
                }
            }

        }
    }

    /**
     * Resolves a dotted path one segment at a time; "Job.title" reads field Job and then asks that
     * object for title. A missing field, a null intermediate object or a part that is not a model
     * gives null. Whole Doubles come back as Integer, so 4.0 returns 4 while 4.5 stays a Double.
     */
    public Object getValue(String attrName){
        int pos=attrName.indexOf(".");
        Object value=null;
        try {
            if (pos > -1) {
                String objName = attrName.substring(0, pos);
                JsonSourceObject obj = (JsonSourceObject) this.getClass().getField(objName).get(this);
                value = obj.getValue(attrName.substring(pos + 1));
            }else{
                value=this.getClass().getField(attrName).get(this);
            }
        }catch(Exception ex){

        }
        if(value!=null && value instanceof Double){
            Double dValue=(Double)value;
            if(dValue==dValue.intValue()){value=dValue.intValue();};
        }
        return value;
    }

    /**
     * In a dotted path, a null intermediate object is created with its no-argument constructor
     * before recursing, so setValue("Job.title", "x") builds a Job if that field is null. An
     * Integer 1 given to a primitive boolean field sets true, and any other Integer sets false.
     * Errors are printed and otherwise ignored.
     */
    public void setValue(String attrName,Object value) {
        int pos=attrName.indexOf(".");
        Field field;
        String objectName;
        JsonSourceObject fieldObj;
        try{
            if(pos>-1) {
                objectName = attrName.substring(0, pos);
                fieldObj = (JsonSourceObject)this.getClass().getField(objectName).get(this);
                if(fieldObj==null){
                    //need to create the object
                    field=this.getClass().getField(objectName);
                    if(field.get(this)==null){
                        //need to create instance
                        field.set(this, ((Class)field.getGenericType()).getConstructor().newInstance());
                        fieldObj=(JsonSourceObject)field.get(this);
                    }
                }
                fieldObj.setValue(attrName.substring(pos+1),value);
            }else{
                field=this.getClass().getField(attrName);
                if(field.getGenericType()==boolean.class && value.getClass()==Integer.class){
                    field.setBoolean(this,(int)value==1);
                }else {
                    field.set(this, value);
                }
            }
            // Compared against the full path, so only top-level FirstName and LastName reach
            // CurrentUserManager, and only after the field was set without an exception.
            if(attrName.equals("FirstName")){
                CurrentUserManager.getInstance().setFirstName(value.toString());
            }else if(attrName.equals("LastName")){
                CurrentUserManager.getInstance().setLastName(value.toString());
            }
        }catch(Exception ex){
            System.out.println(ex);
        }

    }

    public String Stringify(){
        return JsonFunctions.Stringify(this);
    }



}
