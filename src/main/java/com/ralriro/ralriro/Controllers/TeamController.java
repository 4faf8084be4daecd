/*
 * Binds a team member to the about_us_person_item layout via the shared holder base.
 */
package com.ralriro.ralriro.Controllers;

import android.app.Activity;

import com.ralriro.ralriro.R;

public class TeamController extends BaseController {


    public TeamController(Activity activity) {
        super(R.layout.about_us_person_item,activity);
    }
}
