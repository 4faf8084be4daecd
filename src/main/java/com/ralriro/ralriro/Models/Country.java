/*
 * Holds a country with name, title, fields of study and ID. It also keeps an image name derived by
 * setImageName from a display name. CreateCountryImage looks up a drawable called "country_" plus
 * that name and returns it inside a weighted ImageView.
 */
package com.ralriro.ralriro.Models;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralriro.ralriro.Utils.Globals;

import java.util.ArrayList;

import org.json.JSONObject;

public class Country extends JsonSourceObject {
    String ImageName;
    public String Name;
    public String Title;
    public ArrayList<String> FieldsOfStudy;
    public int ID;

    public Country(JSONObject source)
    {
        super(source);
    }

    public Country(){

    }

    public ImageView CreateCountryImage()
    {
        // The width of 48 is in pixels. Weight 1 shares the row's spare width evenly among the
        // icons.
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(48, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        lp.setMargins(4, 0, 4, 0);
        ImageView countryIcon = new ImageView(Globals.appContext);
        countryIcon.setLayoutParams(lp);
        // getIdentifier returns 0 when no drawable matches. While ImageName is still null, the
        // name looked up is "country_null".
        countryIcon.setImageResource(Globals.appContext.getResources().getIdentifier("country_" + getImageName(), "drawable", Globals.appContext.getPackageName()));
        return countryIcon;
    }

    public void setImageName(String image)
    {
        // A null argument leaves the previous ImageName in place.
        if(image != null) {
            ImageName = image.toLowerCase();
            // Keeps the text after "of" and its following space. For example, "republic of the
            // congo" has "of" at 9, so substring(12) gives "the congo". indexOf also matches "of"
            // inside other words.
            ImageName = ImageName.indexOf("of")>-1?ImageName.substring(ImageName.indexOf("of")+3):ImageName;
            // Example: "the congo" becomes "congo", "united states" becomes "united_states", and
            // "guinea-bissau" becomes "guinea_bissau".
            ImageName = ImageName.replace("the ", "").replace(" ", "_").replace("-", "_");
        }
    }
    public String getImageName()
    {
        return ImageName;
    }
}
