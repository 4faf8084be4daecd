/*
 * Callback that reports a vertical scroll of dy for the view with the given id.
 */
package com.ralriro.ralriro.Listeners;

public interface gtOnScrollListener {

    void onScrolled(int viewId, int dy);
}
