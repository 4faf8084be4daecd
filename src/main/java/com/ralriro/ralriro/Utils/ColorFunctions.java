/*
 * Maps a predictor result category to a color from the app's resources, read through
 * Globals.appContext, so that context must already be set.
 */
package com.ralriro.ralriro.Utils;

import com.ralriro.ralriro.Models.GTEnumerators;
import com.ralriro.ralriro.R;

public class ColorFunctions {
    public static int getColorByPredictorCategory(GTEnumerators.PredictorResultsCategories category)
    {
        // Stays 0 for any category outside the four handled cases; a null category throws from the
        // switch.
        int color = 0;
        switch (category)
        {
            case Match:
                color = Globals.appContext.getResources().getColor(R.color.gtYellow);
                break;
            case Reach:
                color = Globals.appContext.getResources().getColor(R.color.gtPink);
                break;
            case Safety:
                color = Globals.appContext.getResources().getColor(R.color.gtGreen);
                break;
            case UserDefined:
                color = Globals.appContext.getResources().getColor(R.color.gtGray);
        }
        return color;
    }
}
