/*
 * Single callback, fired once a pager has been shown.
 */
package com.ralriro.ralriro.Listeners;

public interface gtOnPagerShownListener {
    void onPagerShown();



}
