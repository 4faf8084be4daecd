/*
 * Parses a link into a lower-cased url, a page name, an optional social login provider and a map
 * of query parameters, and records the UTM tracking values in Globals. After construction the
 * object works as a small parameter bag. Keys are lower-cased when stored and looked up, and get
 * turns stored text back into Integer or Boolean when it looks like one.
 */
package com.ralriro.ralriro.Models;

import com.ralriro.ralriro.Models.GTEnumerators.socialProviders;
import com.ralriro.ralriro.Utils.Globals;
import com.ralriro.ralriro.Utils.GuiFunctions;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class IntentDataModel {
    String pageName="";
    public socialProviders provider=null;
    public String url="";
    Map<String,String> queryStringParameters=new HashMap<String, String>();
    public IntentDataModel(){

    }
    /**
     * A null url leaves every field at its default and does not touch Globals.
     */
    public IntentDataModel(String url){
        if(url!=null){
            String encoded="";
            // When returnurl= is present, everything after it is URL-decoded and becomes the url.
            // For example, a?returnurl=%2Fhome%3Fx%3D1 yields /home?x=1.
            if (url.toLowerCase().contains("returnurl=")) {
                int start = url.toLowerCase().indexOf("returnurl=");
                encoded = url.substring(start + "returnurl=".length());
                this.url= URLDecoder.decode(encoded).toLowerCase();
            } else {
                this.url = url.toLowerCase();
            }
            // The provider is read from the full original link rather than from this.url. Names
            // other than the three listed leave provider null.
            if(GuiFunctions.getQueryStringParameters(url.toLowerCase()).containsKey("provider")){
                String providerName= GuiFunctions.getQueryStringParameters(url.toLowerCase()).get("provider");
                switch(providerName){
                    case "facebook":
                        provider=socialProviders.Facebook;
                        break;
                    case "google":
                        provider=socialProviders.Google;
                        break;
                    case "linkedin":
                        provider=socialProviders.LinkedIn;
                        break;
                }
            }
            // Page name and parameters come from this.url, which may be the decoded return url.
            pageName= GuiFunctions.getPageNameFromUrl(this.url);
            queryStringParameters= GuiFunctions.getQueryStringParameters(this.url);
            // Every non-null url replaces the global UTM model, so values from an earlier link are
            // dropped even when this link has none. Absent keys give null.
            Globals.utmDataModel=new UTMDataModel();
            //get utm params
            Globals.utmDataModel.Campaign=queryStringParameters.get("utm_campaign");
            Globals.utmDataModel.Content=queryStringParameters.get("utm_content");
            Globals.utmDataModel.Medium=queryStringParameters.get("utm_medium");
            Globals.utmDataModel.Source=queryStringParameters.get("utm_source");
            Globals.utmDataModel.Term=queryStringParameters.get("utm_term");
        }

    }
    /**
     * Clears the url, page name and parameters; provider keeps its value.
     */
    public void reset(){
        this.url="";
        this.pageName="";
        queryStringParameters.clear();
    }
    /**
     * Stored lower-cased to match the key handling.
     */
    public void setPageName(String pageName) {
        this.pageName=pageName.toLowerCase();
    }
    /**
     * Values are stored as their toString text, so adding the String "5" later reads back as
     * Integer 5. The name is lower-cased but not trimmed, while containsKey, get and remove do
     * trim.
     */
    public <T> void addParameter(String paramName,T paramDataValue){
        queryStringParameters.put(paramName.toLowerCase(),paramDataValue.toString());
    }
    public String getPageName(){
        return this.pageName;
    }
    public boolean containsKey(String paramName){
        paramName=paramName.toLowerCase().trim();
        return queryStringParameters.containsKey(paramName);
    }
    @SuppressWarnings("unchecked")
    public <T> T get(String paramName){
        paramName=paramName.toLowerCase().trim();
        String dataValue=queryStringParameters.get(paramName);
        if(GuiFunctions.isNumeric(dataValue)){
            return (T)Integer.valueOf(Integer.parseInt(dataValue));
        }else if(GuiFunctions.isBoolean(dataValue)){
            return (T)Boolean.valueOf(Boolean.parseBoolean(dataValue));
        }
        return (T)dataValue;
    }
    public void remove(String paramName){
        paramName=paramName.toLowerCase().trim();
        if(queryStringParameters.containsKey(paramName)){
            queryStringParameters.remove(paramName);
        }
    }

}
