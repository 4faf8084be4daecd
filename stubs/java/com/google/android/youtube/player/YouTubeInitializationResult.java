// Stand-in for the YouTube player's initialization result (the stand-in player always starts).
package com.google.android.youtube.player;

/**
 * Has no constants, unlike the library's enum.
 */
public enum YouTubeInitializationResult {
}
