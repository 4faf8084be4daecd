/*
 * Builds a vertical, tappable tile that shows an affiliate's icon above its button label, with
 * both taken from an AffiliateResultModel. A touch-down plays a scale animation as feedback. A
 * click logs the event locally and to analytics with a bundle of the model's fields, then reports
 * the click through AffiliateFunctions.affiliateClicked. When that call responds, its callback
 * either routes the link inside the app or opens it externally with the returned token appended.
 * The icon image is fetched only when the view is attached to a window.
 */
package com.ralriro.ralriro.GuiElements;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralriro.ralriro.Base.BaseActivity;
import com.ralriro.ralriro.Listeners.gtOnServerResponseListener;
import com.ralriro.ralriro.Managers.AnalyticsManager;
import com.ralriro.ralriro.Models.AffiliateResultModel;
import com.ralriro.ralriro.Models.IntentDataModel;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Utils.AffiliateFunctions;
import com.ralriro.ralriro.Utils.Globals;
import com.ralriro.ralriro.Utils.GuiFunctions;
import com.ralriro.ralriro.Utils.SafeBundlePutter;
import com.squareup.picasso.Picasso;

public class AffiliateItem extends LinearLayout {
    AffiliateResultModel mAffiliateModel;
    ImageView mAffiliateIcon;
    /**
     * Computed once per tile from 20 dp and applied to all four sides.
     */
    int padding = GuiFunctions.getDP(20);

    public AffiliateItem(AffiliateResultModel affiliateModel, Context context) {
        super(context);
        mAffiliateModel = affiliateModel;
        setOrientation(LinearLayout.VERTICAL);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // When the parent is a LinearLayout, weight 1 lets several tiles share its space equally.
        params.weight = 1;
        setLayoutParams(params);
        setPadding(padding, padding, padding, padding);

        mAffiliateIcon = new ImageView(getContext());

        TextView buttonText = new TextView(getContext());
        buttonText.setTextColor(getResources().getColor(R.color.gtGray));
        buttonText.setText(mAffiliateModel.ButtonLabel);

        // Adding the icon first puts it above the label, since the layout is vertical.
        addView(mAffiliateIcon);
        addView(buttonText);

        LayoutParams iconParams = new LinearLayout.LayoutParams(GuiFunctions.getDP(44), GuiFunctions.getDP(44));
        iconParams.gravity = Gravity.CENTER;
        // The 8 dp bottom margin is the only gap between the icon and the label.
        iconParams.setMargins(0, 0, 0, GuiFunctions.getDP(8));
        mAffiliateIcon.setLayoutParams(iconParams);

        LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.gravity = Gravity.CENTER;
        buttonText.setLayoutParams(textParams);
        buttonText.setGravity(Gravity.CENTER);

        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                    AffiliateItem.this.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.emphasize_scale));
                // Returning false leaves the event unconsumed, so the click listener still fires
                // after the animation starts.
                return false;
            }
        });

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Globals.saveEvent(600, "Affiliate_Clicked_" + mAffiliateModel.ButtonLabel, "");
                // Final because the server-response callback captures it and logs the open events
                // with the same parameters.
                final Bundle bundle = new Bundle();
                SafeBundlePutter.putInt(bundle, "AffiliateLinkID", mAffiliateModel.AffiliateLinkID);
                SafeBundlePutter.putInt(bundle, "AffiliateCategoryID", mAffiliateModel.AffiliateCategoryID);
                SafeBundlePutter.putString(bundle, "ButtonLabel", mAffiliateModel.ButtonLabel);
                SafeBundlePutter.putString(bundle, "HomeCountry", mAffiliateModel.HomeCountry);
                SafeBundlePutter.putString(bundle, "TargetCountry", mAffiliateModel.TargetCountry);
                SafeBundlePutter.putString(bundle, "TargetSchool", mAffiliateModel.targetSchool);
                SafeBundlePutter.putString(bundle, "TargetField", mAffiliateModel.TargetField);
                SafeBundlePutter.putString(bundle, "Url", mAffiliateModel.Url);

                AnalyticsManager.getInstance().logEvent("AffiliateClicked", bundle);
                // Navigation happens only inside this callback, so the link opens after the click
                // report responds rather than immediately.
                AffiliateFunctions.affiliateClicked(mAffiliateModel.AffiliateUserID, mAffiliateModel.AffiliateLinkID, "AffiliateButtonAndroid", getContext(), new gtOnServerResponseListener() {
                    @Override
                    public void onServerResponse(Object o) {
                        // Links containing "ralriro.com" are routed inside the app through the
                        // shared intent data, not opened in a browser.
                        if (mAffiliateModel.Url.toLowerCase().contains("ralriro.com")) {
                            AnalyticsManager.getInstance().logEvent("Affiliate_RalriRoLink_Open", bundle);
                            // Globals.intentData is shared state that PerformUserIntentData reads,
                            // so it must be set first; the cast requires Globals.appContext to be
                            // a BaseActivity.
                            Globals.intentData = new IntentDataModel(mAffiliateModel.Url);
                            GuiFunctions.PerformUserIntentData((BaseActivity)Globals.appContext);
                        }
                        else {
                            String urlToUse = mAffiliateModel.Url;
                            // The response object is the token; both null and the literal text
                            // "null" mean no token, and the URL is then opened unchanged.
                            if (o != null && !o.equals("null")) {
                                // Picks the separator that keeps the query valid, e.g. "x.com/a"
                                // becomes "x.com/a?gtToken=T" and "x.com/a?b=1" becomes
                                // "x.com/a?b=1&gtToken=T".
                                urlToUse += urlToUse.contains("?") ? "&" : "?";
                                urlToUse += "gtToken=" + o;
                            }


                            AnalyticsManager.getInstance().logEvent("Affiliate_Link_Open", bundle);
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToUse));
                            // Needed because the activity is started from the application context,
                            // not from an activity.
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getContext().getApplicationContext().startActivity(i);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // AffiliateCategoryIcon is a path appended to the site root, and each reattachment
        // requests the image again.
        String url = "https://www.ralriro.com" + mAffiliateModel.AffiliateCategoryIcon;
        Picasso.with(getContext())
                .load(url)
                .into(mAffiliateIcon)
        ;
    }
}
