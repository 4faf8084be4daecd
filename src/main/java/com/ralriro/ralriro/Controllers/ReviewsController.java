package com.ralriro.ralriro.Controllers;

import android.app.Activity;

import com.ralriro.ralriro.R;

/**
 * Binds the review row layout and adds no behaviour.
 */
public class ReviewsController extends BaseController {


    public ReviewsController(Activity activity) {
        super(R.layout.review_view_item,activity);
    }
}
