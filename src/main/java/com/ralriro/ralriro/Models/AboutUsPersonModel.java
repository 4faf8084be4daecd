/*
 * Describes one person. The image is stored as given, while the title and description pass through
 * GuiFunctions.GetLabel when constructed.
 */
package com.ralriro.ralriro.Models;

import com.ralriro.ralriro.Utils.GuiFunctions;

public class AboutUsPersonModel extends JsonSourceObject{
    public String Image;
    public String Title;
    public String Description;

    public AboutUsPersonModel(String Image, String Title, String Description){
        this.Image = Image;
        this.Title = GuiFunctions.GetLabel(Title);
        this.Description = GuiFunctions.GetLabel(Description);
    }
}
