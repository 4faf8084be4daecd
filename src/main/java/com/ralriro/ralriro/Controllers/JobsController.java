/*
 * Binds a job entry to the jobs_list_item layout via the shared holder base.
 */
package com.ralriro.ralriro.Controllers;

import android.app.Activity;

import com.ralriro.ralriro.R;

public class JobsController extends BaseController {


    public JobsController(Activity activity) {
        super(R.layout.jobs_list_item,activity);
    }
}
