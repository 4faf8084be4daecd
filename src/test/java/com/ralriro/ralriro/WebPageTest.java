/*
 * Launches the app on a web link it doesn't route elsewhere, with nobody signed in, and checks
 * that the flow opens its web page fragment with exactly that address loaded.
 */
package com.ralriro.ralriro;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.ralriro.ralriro.NewPredictorFlow.PredictorFlow;
import com.ralriro.ralriro.NewPredictorFlow.WebViewPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A link the app doesn't handle, opened by a signed-out user: field selection shows it in the web page. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    @Test
    public void aLinkOpensInTheWebPageOverFieldSelection() throws Exception {
        App app = new App();
        app.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.ralriro.com/blog/essay-tips")));
        PredictorFlow flow = (PredictorFlow) app.follow(30000);
        // OffersAndAboutTest.page looks the page fragment up in the flow; the wait covers the
        // splash and field selection coming first.
        assertTrue("web page", App.idle(() -> OffersAndAboutTest.page(flow, WebViewPage.class) != null, 10000));
        WebView web = OffersAndAboutTest.page(flow, WebViewPage.class).getView().findViewById(R.id.webView);
        // The last loaded address must equal the link unchanged, query and path included.
        assertEquals("https://www.ralriro.com/blog/essay-tips", shadowOf(web).getLastLoadedUrl());
    }
}
