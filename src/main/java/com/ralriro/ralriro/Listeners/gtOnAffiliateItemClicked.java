/*
 * Callback that reports a clicked affiliate item by its integer model key.
 */
package com.ralriro.ralriro.Listeners;

public interface gtOnAffiliateItemClicked {

    void onAffiliateClicked(int modelKey);

}
