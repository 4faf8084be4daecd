/*
 * Binds a person entry to the about_us_person_item layout through the shared holder base.
 */
package com.ralriro.ralriro.Controllers;

import android.app.Activity;

import com.ralriro.ralriro.R;

public class AdvisoryController extends BaseController {

    public AdvisoryController(Activity activity) {
        super(R.layout.about_us_person_item,activity);
    }
}
