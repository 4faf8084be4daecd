/*
 * Binds a coach summary card and formats its first-meeting price and length. The click listener is
 * set once in the constructor, since the clickable container belongs to the inflated layout rather
 * than to any bound model.
 */
package com.ralriro.ralriro.Controllers;

import android.app.Activity;

import com.ralriro.ralriro.Models.UserDataModel;
import com.ralriro.ralriro.R;

public class SmallCoachController extends BaseController {


    public SmallCoachController(Activity activity) {
        super(R.layout.applicant_meet_coach_small_coach_item,activity);
        findItemById(R.id.smallCoachClickableContainer).setOnClickListener(this);
    }

    public String getPriceText() {
        UserDataModel model = ((UserDataModel) getModel().get());

        // Price is rounded to cents, so 19.999 and 45 gives "$20.0 / 45 min"; zero or less gives
        // "Free 45 min".
        String str = model.InitialMeetingPrice > 0.0 ? "$" + Double.toString(Math.round(model.InitialMeetingPrice * 100.0) / 100.0) + " / " : "Free ";
        return str + model.InitialMeetingTime + " min";
    }
}
