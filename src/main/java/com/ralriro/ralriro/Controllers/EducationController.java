/*
 * Binds an education entry to the education_list_item layout via the shared holder base.
 */
package com.ralriro.ralriro.Controllers;

import android.app.Activity;

import com.ralriro.ralriro.R;

public class EducationController extends BaseController {



    public EducationController(Activity activity) {
        super(R.layout.education_list_item,activity);
    }
    
}
