/*
 * Lays affiliates out as a vertical stack of horizontal rows, itemsInRow per row. setAffiliates
 * replaces the list and rebuilds; layoutContent clears every child view and starts over, so
 * repeated calls do not duplicate rows.
 */
package com.ralriro.ralriro.Affiliates;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralriro.ralriro.Base.GTList;
import com.ralriro.ralriro.Models.AffiliateResultModel;
import com.ralriro.ralriro.Utils.GuiFunctions;

public class AffiliatesCollectionView extends LinearLayout {
    /**
     * Row width in items; with 7 affiliates the rows hold 3, 3 and 1.
     */
    int itemsInRow = 3;
    GTList<AffiliateResultModel> affiliates = new GTList<>();


    public AffiliatesCollectionView(Context context) {
        super(context);
    }

    public AffiliatesCollectionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AffiliatesCollectionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAffiliates(GTList<AffiliateResultModel> affiliates){
        this.affiliates = affiliates;
        layoutContent();
    }

    public void layoutContent(){
        GuiFunctions.clearViews(this);
        setOrientation(VERTICAL);
        LinearLayout subLinearLayout = createSubLayout();
        int currentCount = 0;
        // currentCount counts items in the current row; when it reaches itemsInRow, the next item
        // starts a fresh row. An empty list still leaves the one empty row created above.
        for (AffiliateResultModel affiliateResultModel : affiliates){
            LinearLayout affiliateEl = createAffiliate(affiliateResultModel);
            if (currentCount == itemsInRow){
                currentCount = 0;
                subLinearLayout = createSubLayout();
            }
            subLinearLayout.addView(affiliateEl);
            currentCount += 1;
        }
    }

    /**
     * Builds a GuiElements.AffiliateItem view, not this package's fragment of the same name.
     */
    private LinearLayout createAffiliate(AffiliateResultModel affiliateResultModel){
        return new com.ralriro.ralriro.GuiElements.AffiliateItem(affiliateResultModel,getContext());
    }

    private LinearLayout createSubLayout(){
        LinearLayout subLinearLayout = new LinearLayout(getContext());
        subLinearLayout.setOrientation(HORIZONTAL);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;

        subLinearLayout.setLayoutParams(lp);
        // Each row is attached to this view as soon as it is made, which is why layoutContent has
        // no separate add step.
        addView(subLinearLayout);
        return subLinearLayout;

    }

}
