/*
 * Asks the user in a dialog to confirm following an affiliate link. init must supply the affiliate
 * and a source label before OK is pressed; OK reports the click with that label, waits for the
 * server's token, then opens the link in the app or externally and closes the dialog, while Cancel
 * just closes it.
 */
package com.ralriro.ralriro.Affiliates;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralriro.ralriro.Base.BaseActivity;
import com.ralriro.ralriro.Base.GTDialogFragment;
import com.ralriro.ralriro.Listeners.gtOnServerResponseListener;
import com.ralriro.ralriro.Models.AffiliateResultModel;
import com.ralriro.ralriro.Models.IntentDataModel;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Utils.AffiliateFunctions;
import com.ralriro.ralriro.Utils.Globals;
import com.ralriro.ralriro.Utils.GuiFunctions;

public class AffiliatePopup extends GTDialogFragment {
    AffiliateResultModel affiliateResultModel;
    /**
     * Source label sent with the click report, unlike the list items, which always send
     * "AffiliateButtonAndroid".
     */
    String src;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView(R.layout.affiliate_popup, inflater);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void init(AffiliateResultModel model, String src) {
        affiliateResultModel = model;
        this.src = src;
        setModel(model);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btCancel:
                dismiss();
                break;
            // The dialog stays open while the request is pending and is dismissed only inside the
            // response callback, after the link has been opened.
            case R.id.btOK:
                AffiliateFunctions.affiliateClicked(affiliateResultModel.AffiliateUserID, affiliateResultModel.AffiliateLinkID, src, getContext(), new gtOnServerResponseListener() {
                    @Override
                    public void onServerResponse(Object data) {
                        // Cancelled (or gone) before the server answered: nothing more to do.
                        if (!isAdded())
                            return;
                        // Same routing as the list items: a case-insensitive ralriro.com match
                        // goes through Globals.intentData and PerformUserIntentData, and any other
                        // URL gets gtToken added after ? or &.
                        if (affiliateResultModel.Url.toLowerCase().contains("ralriro.com")) {
                            Globals.intentData = new IntentDataModel(affiliateResultModel.Url);
                            GuiFunctions.PerformUserIntentData((BaseActivity) getActivity());

                        } else {
                            // Append the token returned by the server to the external link.
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(affiliateResultModel.Url + (affiliateResultModel.Url.contains("?") ? "&" : "?") + "gtToken=" + data));
                            startActivity(i);
                        }
                        dismiss();
                    }
                });

                break;

        }

    }
}
