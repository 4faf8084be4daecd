/*
 * Shows a remote document full-screen in a WebView, with a waiting overlay until the page finishes
 * loading. Callers set the document address and optional wait text through the setters before the
 * dialog builds its view. onCreateView then configures the WebView and loads the address produced
 * by getDocumentViewer. That method routes office and PDF files through the Google Docs embedded
 * viewer and loads image files directly.
 */
package com.ralriro.ralriro.Meetings;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ralriro.ralriro.Base.GTDialogFragment;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Utils.Globals;

import java.net.URL;

public class DocumentViewerDialog extends GTDialogFragment {

    String documentUrl;
    String waitText;

    URL baseUrl = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setFullScreen(true);
        setView(R.layout.web_view_dialog,inflater);
        try {
            baseUrl = new URL(Globals.appContext.getString(R.string.base_url));
        } catch (Exception e) {}
        WebView webView = (WebView)findItemById(R.id.webView);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (url == documentUrl)
                    super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the progress overlay after any page finishes, since this callback does not
                // check which URL loaded.
                findItemById(R.id.progressFrame).setVisibility(View.GONE);
            }
        });
        // JavaScript and DOM storage are turned on for the pages loaded here. The zoom settings
        // allow pinch zoom without on-screen buttons and start at 100 percent scale.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        webView.setInitialScale(100);
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Runs after super.onCreateView, and the custom text replaces the layout's wait label only
        // when a caller set one.
        if (waitText != null)
            ((TextView)findItemById(R.id.waitText)).setText(waitText);
        // documentUrl must be set before the view is created, because a null value throws inside
        // getDocumentViewer at trim().
        webView.loadUrl(getDocumentViewer(documentUrl));
        return v;
    }

    public void setWaitText(String waitText) {
        this.waitText = waitText;
    }

    public void setDocumentUrl(String documentUrl) {
        this.documentUrl = documentUrl;
    }

    private String getDocumentViewer(String rawDocUrl) {
        rawDocUrl = rawDocUrl.trim();

        String docViewerPdfPrefix = "https://docs.google.com/viewer?embedded=true&url=";
        String docUrl;
        int viewerToUse = -1;
        int suffixIndex = rawDocUrl.lastIndexOf(".");
        if (suffixIndex > -1) {
            String extension = rawDocUrl.substring(suffixIndex).toLowerCase();
            switch (extension) {
                case ".pdf":
                    viewerToUse = 0;
                    break;
                case ".doc":
                    viewerToUse = 1;
                    break;
                case ".docx":
                    viewerToUse = 2;
                    break;
                case ".ppt":
                    viewerToUse = 3;
                    break;
                case ".pps":
                    viewerToUse = 4;
                    break;
                case ".pptx":
                    viewerToUse = 5;
                    break;
                case ".ppsx":
                    viewerToUse = 6;
                    break;
                case ".xls":
                    viewerToUse = 7;
                    break;
                case ".xlsx":
                    viewerToUse = 8;
                    break;
                case ".jpg":
                    viewerToUse = 9;
                    break;
                case ".jpeg":
                    viewerToUse = 10;
                    break;
                case ".tif":
                    viewerToUse = 11;
                    break;
                case ".tiff":
                    viewerToUse = 12;
                    break;
                case ".gif":
                    viewerToUse = 13;
                    break;
                case ".png":
                    viewerToUse = 14;
                    break;
            }
            switch (viewerToUse) {
                case 0:
                    docUrl = docViewerPdfPrefix + rawDocUrl;
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    docUrl = docViewerPdfPrefix + rawDocUrl;
                    break;
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                    rawDocUrl = rawDocUrl.replace("//TempFiles/","/TempFiles/");
                    docUrl = rawDocUrl;
                    break;
                // Unknown extensions, like addresses without any dot, produce an empty string.
                default:
                    docUrl = "";
            }
        } else
            docUrl = "";
        return docUrl;
    }
}
