/*
 * One row of the affiliate list: it inflates its layout into itself, fills the sale circle,
 * product, affiliator name and long text from a model in update, and reports taps with the model's
 * Id.
 */
package com.ralriro.ralriro.Affiliates;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralriro.ralriro.Listeners.gtOnAffiliateItemClicked;
import com.ralriro.ralriro.Models.GSNew.NewAffiliateDataModel;
import com.ralriro.ralriro.R;

public class NewAffiliateListItem extends LinearLayout {
    NewAffiliateDataModel newAffiliateDataModel;
    boolean firstItem;
    TextView exp_text;
    TextView category;
    TextView title;
    GTAffiliateSaleCircle gtAffiliateSaleCircle;
    View separator;
    gtOnAffiliateItemClicked onClickListener;

    public NewAffiliateListItem(Context context) {
        super(context);
        inflate(context, R.layout.new_affiliate_item, this);
        gtAffiliateSaleCircle = findViewById(R.id.SaleCircle);
        separator = findViewById(R.id.separator);
        category = findViewById(R.id.category);
        title = findViewById(R.id.Title);
        exp_text = findViewById(R.id.exp_text);

        // A plain View click becomes onAffiliateClicked with the Id of the model update bound
        // last, so a reused row reports its current item.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickListener.onAffiliateClicked(newAffiliateDataModel.Id);
            }
        });
    }

    public void update(NewAffiliateDataModel newAffiliateDataModel, Boolean firstItem) {
        this.newAffiliateDataModel = newAffiliateDataModel;

        gtAffiliateSaleCircle.setText(newAffiliateDataModel.ShortText);
        // Both branches matter for recycled rows: a row that was first and now shows another
        // position must get its separator back.
        separator.setVisibility(firstItem ? GONE : VISIBLE);
        category.setText(newAffiliateDataModel.Product);
        title.setText(newAffiliateDataModel.Affiliator);
        exp_text.setText(newAffiliateDataModel.LongText);
    }

    /**
     * Overload taking the app's own listener type; it only stores the listener and leaves the View
     * click handler from the constructor in place.
     */
    public void setOnClickListener(gtOnAffiliateItemClicked listener) {
        onClickListener = listener;
    }
}
