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

public class AffiliateButton extends GTFragment {
    public AffiliateResultModel affiliateResultModel;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView(R.layout.affiliate_button,inflater);
        // Weight 1 so buttons placed side by side in a LinearLayout share the width equally.
        getView().setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,1));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The model must be an AffiliateResultModel or the cast throws. The click handler reads the
     * field at click time, so a later setModel call changes where the click goes.
     */
    public void setModel(Object model){
        affiliateResultModel = (AffiliateResultModel) model;
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The link opens only after the server answers, and the response data becomes the
                // gtToken value appended to external links.
                AffiliateFunctions.affiliateClicked(affiliateResultModel.AffiliateUserID,affiliateResultModel.AffiliateLinkID,"AffiliateButtonAndroid",getContext(),new gtOnServerResponseListener() {
                    @Override
                    public void onServerResponse(Object data) {
                        // The screen was left before the server answered.
                        if (!isAdded())
                            return;
                        // The check is a substring test, so any URL containing "ralriro.com"
                        // anywhere is routed inside the app instead of to a browser.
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
        // The click listener is registered before the base model is set.
        super.setModel(model);

    }

}
