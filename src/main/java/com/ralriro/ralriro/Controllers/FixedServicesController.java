/*
 * Service item controller that tags orders as serviceType 2; pricing is inherited unchanged.
 */
package com.ralriro.ralriro.Controllers;

import android.app.Activity;

public class FixedServicesController extends ServicesController {


    public FixedServicesController(Activity activity) {
        super(activity);
        // Read by onClick in the parent when it builds the OrderModel.
        this.serviceType = 2;
    }

    @Override
    public String getPriceText() {
        return super.getPriceText();
    }
}
