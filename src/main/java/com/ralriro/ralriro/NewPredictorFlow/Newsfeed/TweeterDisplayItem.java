/*
 * Row holder that renders one tweet with the Twitter SDK's TweetView. setModel empties the row and
 * shows a loading view. It then posts the TweetView construction on the handler 10 ms later, and
 * that posted work hides the loading view.
 */
package com.ralriro.ralriro.NewPredictorFlow.Newsfeed;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.ralriro.ralriro.Base.GTViewHolder;
import com.ralriro.ralriro.R;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetui.TweetView;

import java.lang.ref.WeakReference;

public class TweeterDisplayItem extends GTViewHolder {

    /**
     * Created with no looper argument, so it uses the looper of the thread that builds the row,
     * and the posted work runs there.
     */
    Handler handler = new Handler();

    public TweeterDisplayItem(Activity activity) {
        super(R.layout.tweeter_display_item, activity);
    }

    @Override
    public void setModel(Object obj) {
        // The model must be a WeakReference to a Tweet; any other type throws ClassCastException
        // here.
        WeakReference<Tweet> weakTweet = (WeakReference<Tweet>) obj;
        Tweet tweet = weakTweet.get();

        final LinearLayout tweetContainer = (LinearLayout) findItemById(R.id.tweetContainer);
        final View loadingText = findItemById(R.id.tweetLoadingContainer);
        // Clears any TweetView left over from earlier use of this recycled row, and any one still
        // pending for it, before building the new one.
        handler.removeCallbacksAndMessages(null);
        tweetContainer.removeAllViews();
        loadingText.setVisibility(View.VISIBLE);

        // Building the TweetView is deferred, so binding returns first and the loading view can
        // appear.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final TweetView tweetView = new TweetView(tweetContainer.getContext(), tweet, R.style.tw__TweetLightStyle);
                tweetView.setBackground(null);
                tweetContainer.addView(tweetView);
                loadingText.setVisibility(View.GONE);
            }
        }, 10);
    }

}
