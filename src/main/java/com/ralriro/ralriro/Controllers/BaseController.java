/*
 * One-sentence overview: the common base of the list-item controllers, which passes a layout
 * resource and activity up to GTViewHolder and adds a typed accessor for the host activity.
 */
package com.ralriro.ralriro.Controllers;

import android.app.Activity;

import com.ralriro.ralriro.Base.BaseActivity;
import com.ralriro.ralriro.Base.GTViewHolder;

public class BaseController extends GTViewHolder {

    public BaseController( int resource, Activity activity) {
        super(resource,activity);

    }

    /**
     * The cast requires the activity given at construction to be a BaseActivity, or it throws
     * ClassCastException.
     */
    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }
}
