/*
 * Page that shows a WebView and, when its view is created, loads the URL given through setUrl.
 */
package com.ralriro.ralriro.NewPredictorFlow;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ralriro.ralriro.Base.GTPageFragment;
import com.ralriro.ralriro.R;

public class WebViewPage extends GTPageFragment {
    WebView webView;
    String url;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView(R.layout.web_view_page, inflater);
        View v = super.onCreateView(inflater, container, savedInstanceState);

        setPageTitle("Web view");
        webView = (WebView) findItemById(R.id.webView);
        webView.loadUrl(url);
        return v;
    }

    /**
     * Must be called before the view is created; a later call does not reload the page.
     */
    public void setUrl(String url) {
        this.url = url;
    }
}
