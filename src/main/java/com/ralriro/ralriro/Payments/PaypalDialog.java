/*
 * Shows a PayPal checkout page in a WebView dialog and tells its listener when the flow ends.
 * setPaymentUrl must run before the view is created: it takes out the pay key and builds the
 * mobile checkout URL that onCreateView loads. On each page start, the WebViewClient checks
 * whether the browser has reached the app's own host (from the base_url string) or a URL
 * containing "closewindow". The first time it does, the pay key goes to the listener; the
 * dismissed flag keeps it to that one call.
 */
package com.ralriro.ralriro.Payments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralriro.ralriro.Base.GTDialogFragment;
import com.ralriro.ralriro.Listeners.gtPaypalDialogListener;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Utils.Globals;
import com.ralriro.ralriro.Utils.GuiFunctions;

import java.net.URL;

public class PaypalDialog extends GTDialogFragment {
    String paymentUrl, payKey;
    gtPaypalDialogListener paypalDialogListener;
    boolean dismissed;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView(R.layout.web_view_dialog,inflater);
        WebView webView = (WebView) findItemById(R.id.webView);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                try {
                    // A bad base_url makes the URL constructor throw; the exception is swallowed,
                    // so the listener is not called for this page.
                    URL urlPaypal = new URL("https://" + Globals.appContext.getString(R.string.base_url));

                    if (((url != null && urlPaypal != null && url.toLowerCase().contains(urlPaypal.getHost().toLowerCase()))
                            || url.toLowerCase().contains("closewindow")) && !dismissed) {
                        dismissed = true;
                        if (paypalDialogListener != null) {
                            paypalDialogListener.onPaymentResult(payKey);
                        }
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                View progressFrame = findItemById(R.id.progressFrame);
                if (progressFrame != null) {
                    // Hides the loading overlay once any page has finished loading.
                    progressFrame.setVisibility(View.GONE);
                }
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(true);

        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Loads whatever setPaymentUrl built; without that call paymentUrl is still null.
        webView.loadUrl(paymentUrl);

        return view;
    }

    public void setPaymentUrl(String paypalURL) {
        // The pay key is everything after the last '='. For "host/cgi-bin/x?cmd=y&paykey=K1" the
        // key is "K1" and the base is "host". The URL must contain "/cgi-", or substring throws.
        int startMarker = paypalURL.lastIndexOf("=") + 1;
        payKey = paypalURL.substring(startMarker);

        int endMarker = paypalURL.indexOf("/cgi-");
        String baseUrl = paypalURL.substring(0, endMarker);
        // URLs with a preapproval key use the preapproval label template, and all others use the
        // payment one. [PayKey] in the template is replaced by the key.
        String paypalUrlTemplate = GuiFunctions.GetLabel(paypalURL.toLowerCase().contains("preapprovalkey") ? "PaypalMobilePreaprovalUrl" : "PaypalMobilePaymentUrl");
        paypalUrlTemplate = paypalUrlTemplate.replace("[PayKey]", payKey);

        paymentUrl = baseUrl + paypalUrlTemplate;
    }

    public void setPaypalDialogListener(gtPaypalDialogListener listener) {
        paypalDialogListener = listener;
    }
}
