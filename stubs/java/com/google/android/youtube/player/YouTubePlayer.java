// Stand-in for the YouTube player API: the player YouTubePlayerSupportFragment hands out.
package com.google.android.youtube.player;

public interface YouTubePlayer {
    enum PlayerStyle {
        /**
         * Library also has DEFAULT, CHROMELESS.
         */
        MINIMAL
    }

    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    void setPlayerStyle(PlayerStyle style);

    void cueVideo(String videoId);
}
