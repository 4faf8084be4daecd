/*
 * Service item controller that tags orders as serviceType 1; pricing is inherited unchanged.
 */
package com.ralriro.ralriro.Controllers;

import android.app.Activity;

public class CustomServicesController extends ServicesController {


    public CustomServicesController(Activity activity) {
        super(activity);
        // Read by onClick in the parent when it builds the OrderModel.
        this.serviceType = 1;
    }

    @Override
    public String getPriceText() {
        return super.getPriceText();
    }
}
