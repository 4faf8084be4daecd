/*
 * Holds one affiliate link. After the base constructor runs, the JSON constructor rewrites two
 * paths: ImageName gets an "/Affiliates/" prefix, and the category icon becomes a lowercase PNG
 * path under PREFIX.
 */
package com.ralriro.ralriro.Models;

import org.json.JSONObject;

public class AffiliateResultModel extends JsonSourceObject {
    public Integer AffiliateLinkID;
    public int AffiliateUserID;
    public String Title;
    public String ImageName;
    public String Url;
    public Integer AffiliateCategoryID;
    public String AffiliateCategoryIcon;
    public String TargetCountry;
    public String HomeCountry;
    public String ButtonLabel;
    public String TargetField;

    public String targetSchool;
    /**
     * Final, so each constructor assigns it exactly once.
     */
    final String PREFIX;

    public AffiliateResultModel()
    {
        PREFIX = "/images/affiliates/CategoryIcons/";
    }

    public AffiliateResultModel(JSONObject sourceObject)
    {
        super(sourceObject);
        this.PREFIX = "/images/affiliates/CategoryIcons/";
        ImageName = "/Affiliates/" + ImageName;
        // Example: "Travel.SVG" keeps only the part before the first dot, lowercased, and gives
        // "/images/affiliates/CategoryIcons/travel.png". A value already starting with PREFIX is
        // kept as it is, and null stays null.
        if(AffiliateCategoryIcon != null && !AffiliateCategoryIcon.startsWith(PREFIX))
            AffiliateCategoryIcon = PREFIX + (AffiliateCategoryIcon.contains(".") ? AffiliateCategoryIcon.split("\\.")[0] : AffiliateCategoryIcon).toLowerCase() + ".png";

    }
}
