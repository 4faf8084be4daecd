/*
 * Shows one affiliate entry as a fragment row and handles its tap. A caller builds the item, calls
 * setModel with the affiliate and whether it heads its group, then adds the fragment;
 * onViewCreated later reads those two fields to choose between title and image and to hide the
 * separator. A tap reports the click to the server and, once the answer comes back, opens the
 * affiliate's URL either inside the app or in an external viewer.
 */
package com.ralriro.ralriro.Affiliates;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralriro.ralriro.Base.BaseActivity;
import com.ralriro.ralriro.Base.GTFragment;
import com.ralriro.ralriro.Listeners.gtOnServerResponseListener;
import com.ralriro.ralriro.Models.AffiliateResultModel;
import com.ralriro.ralriro.Models.IntentDataModel;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Utils.AffiliateFunctions;
import com.ralriro.ralriro.Utils.Globals;
import com.ralriro.ralriro.Utils.GuiFunctions;

public class AffiliateItem extends GTFragment {
    public AffiliateResultModel affiliateResultModel;
    /**
     * Set by setModel; when true, onViewCreated hides the separator view.
     */
    boolean firstItem;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView(R.layout.affiliate_item,inflater);
        getView().setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,1));

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Must run before the view is created, because onViewCreated reads the model and flag stored
     * here.
     */
    public void setModel(Object model, boolean firstItem){
        affiliateResultModel = (AffiliateResultModel) model;
        this.firstItem = firstItem;
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AffiliateFunctions.affiliateClicked(affiliateResultModel.AffiliateUserID,affiliateResultModel.AffiliateLinkID,"AffiliateButtonAndroid",getContext(),new gtOnServerResponseListener() {
                    @Override
                    public void onServerResponse(Object data) {
                        // The screen was left before the server answered.
                        if (!isAdded())
                            return;
                        // Case-insensitive match: links containing ralriro.com go to the app's own
                        // navigation through Globals.intentData, anything else goes to
                        // ACTION_VIEW. For example, Url "/deal" with token abc becomes
                        // "/deal?gtToken=abc", and "/deal?a=1" becomes "/deal?a=1&gtToken=abc".
                        if (affiliateResultModel.Url.toLowerCase().contains("ralriro.com")){
                            Globals.intentData = new IntentDataModel(affiliateResultModel.Url);
                            GuiFunctions.PerformUserIntentData((BaseActivity)getActivity());

                        }else{
                            // Append the token returned by the server to the external link.
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(affiliateResultModel.Url + (affiliateResultModel.Url.contains("?")?"&":"?") + "gtToken=" + data));
                            startActivity(i);
                        }
                    }
                });


            }
        });
        super.setModel(model);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An ImageName without a dot, such as "Shop", hides the image and leaves Title; a name
        // like "logo.png", a null ImageName or no model at all hides Title instead.
        if (affiliateResultModel != null && affiliateResultModel.ImageName != null && affiliateResultModel.ImageName.indexOf(".") == -1){
            findItemById(R.id.ImageName).setVisibility(View.GONE);
        }else{
            findItemById(R.id.Title).setVisibility(View.GONE);
        }
        if (firstItem){
            findItemById(R.id.separator).setVisibility(View.GONE);
        }
    }

}
