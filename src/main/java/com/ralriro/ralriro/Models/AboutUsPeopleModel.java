/*
 * Holds two lists of people, Team and Advisory, both created empty so callers can add to them
 * without null checks.
 */
package com.ralriro.ralriro.Models;

import java.util.ArrayList;

public class AboutUsPeopleModel extends JsonSourceObject{
    public ArrayList<AboutUsPersonModel> Team;
    public ArrayList<AboutUsPersonModel> Advisory;

    public AboutUsPeopleModel()
    {
        Team = new ArrayList();
        Advisory = new ArrayList();
    }
}
