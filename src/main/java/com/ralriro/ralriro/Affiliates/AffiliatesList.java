package com.ralriro.ralriro.Affiliates;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralriro.ralriro.Base.GTFragment;
import com.ralriro.ralriro.Models.AffiliateCategoryModel;
import com.ralriro.ralriro.Models.AffiliateResultModel;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Utils.AffiliateFunctions;
import com.ralriro.ralriro.Utils.GuiFunctions;


public class AffiliatesList extends GTFragment {


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView(R.layout.affiliates_list, inflater);
        getView().setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        displayAffiliates();
    }

    void displayAffiliates() {
        LinearLayout mainLayout = findItemById(R.id.mainLayout);
        // Items kept from an earlier view of this page (back navigation, recreation) come back
        // into their containers by themselves and are not added again.
        boolean itemsKept = !getChildFragmentManager().getFragments().isEmpty();
        int categoryIndex = 0;
        // Each category gets a heading, a container holding its items as child fragments, and a
        // divider after them.
        for (AffiliateCategoryModel affiliateCategoryModel : AffiliateFunctions.Affiliates) {
            // Don't add if there isn't any.
            if (affiliateCategoryModel.Affiliates.size() > 0) {
                // Display a Category Heading
                TextView categoryHeading = new TextView(getContext(), null, 0, R.style.gtTextButton);
                categoryHeading.setPadding(0, GuiFunctions.getDP(5), 0, GuiFunctions.getDP(5));
                categoryHeading.setTextColor(Color.argb(255, 0, 96, 0));
                categoryHeading.setText(affiliateCategoryModel.CategoryName);
                categoryHeading.setGravity(Gravity.CENTER);
                mainLayout.addView(categoryHeading);

                LinearLayout itemsLayout = new LinearLayout(getContext());
                itemsLayout.setOrientation(LinearLayout.VERTICAL);
                itemsLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

                // Child fragments are added by container id, so each category's container needs an
                // id before the transaction. The id is the category's place (from 1), so no two
                // categories share one and each new view gives a category the same id again.
                int newId = ++categoryIndex;
                itemsLayout.setId(newId);
                mainLayout.addView(itemsLayout);
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();


                boolean firstItem = true;
                for (AffiliateResultModel affiliateResultModel : affiliateCategoryModel.Affiliates) {
                    if (itemsKept)
                        break;

                    AffiliateItem affiliateResult = new AffiliateItem();
                    affiliateResult.setModel(affiliateResultModel,firstItem);
                    // All items of one category are added in a single transaction, committed once
                    // after the loop.
                    ft.add(newId, affiliateResult);

                    firstItem = false;
                }

                ft.commit();

                // Divider
                View divider = new View(getContext(), null, 0, R.style.dividerLine);
                divider.setBackgroundColor(Color.argb(64, 0, 0, 0));
                mainLayout.addView(divider);
                // The layout params are set after addView, so they replace whatever the parent
                // assigned when the divider was added.
                divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, GuiFunctions.getDP(1), 1));
            }
        }
    }
}
