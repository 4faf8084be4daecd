package com.ralriro.ralriro.Listeners;

/*
    The gtPaypalDialogListener interface is used to notify the host activity or fragment when
    the user has completed paying with PayPal
*/
public interface gtPaypalDialogListener {
    /**
     * confirmation is the payment confirmation string returned once paying is done.
     */
    void onPaymentResult(String confirmation);
}
