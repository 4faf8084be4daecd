/*
 * Dialog that collects card details with Stripe's multiline card widget and hands them to a
 * submission listener. show stores the price first so that onCreateView can print it on the pay
 * button. Pressing the button reads the card and passes its number, expiry and CVC to the
 * listener. The listener is cleared on dismiss and destroy, so it has to be set again before the
 * dialog is reused; the Stripe logo button opens Stripe's website.
 */
package com.ralriro.ralriro.Payments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.ralriro.ralriro.Base.GTDialogFragment;
import com.ralriro.ralriro.GuiElements.GTEditText;
import com.ralriro.ralriro.Listeners.gtStripeSubmissionListener;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Utils.GuiFunctions;
import com.stripe.android.model.Card;
import com.stripe.android.view.CardMultilineWidget;

public class StripeForm extends GTDialogFragment {

    Button btPay;
    ImageButton btPoweredByStripe;
    double price;
    gtStripeSubmissionListener stripeSubmissionListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView(R.layout.form_stripe,inflater);

        btPay=(Button)findItemById(R.id.btPay);
        btPay.setOnClickListener(clickedView -> Submit());

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Double.toString prints 25 as "25.0", giving "Order ($25.0)".
        btPay.setText("Order ($"+Double.toString(price)+")");

        btPoweredByStripe = (ImageButton)findItemById(R.id.btPoweredByStripe);
        // The fragment itself handles this click in onClick.
        btPoweredByStripe.setOnClickListener(this);
        return view;
    }

    public void show(double price, FragmentManager manager, String tag) {
        // Set before showing, because onCreateView reads it when building the button text.
        this.price=price;
        super.show(manager, tag);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Dropped here and in onDestroy so a closed dialog can no longer call back into its owner.
        stripeSubmissionListener=null;
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroy() {
        stripeSubmissionListener=null;
        super.onDestroy();
    }

    private void Submit(){
        try {

            //getting card info
            GTEditText txtEmailAddress = (GTEditText)findItemById(R.id.txtEmailAddress);
            CardMultilineWidget stripeForm = ((CardMultilineWidget) findItemById(R.id.stripeCardWidget));
            // getCard returns null when the entered details don't validate, so card.getNumber
            // throws and the catch shows the error message.
            Card card = stripeForm.getCard();

            // With no listener set, or after dismiss has cleared it, pressing the button does
            // nothing.
            if (stripeSubmissionListener != null) {
                stripeSubmissionListener.onSubmitted(card.getNumber(), card.getExpMonth(), card.getExpYear(), card.getCVC());
            }
        }catch(Exception ex){
            GuiFunctions.ShowMessage("Card details are wrong, Please check again.");
        }
    }

    public void setOnStripeSubmissionListener(gtStripeSubmissionListener stripeSubmissionListener ) {
        this.stripeSubmissionListener=stripeSubmissionListener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btPoweredByStripe:
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.stripe.com"));
                // NEW_TASK lets the browser start as its own task.
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(browserIntent);
                break;
        }
    }
}
