package com.ralriro.ralriro.Listeners;

import com.ralriro.ralriro.Base.GTFragment;

/*
The gtOnFragmentRequestListener is implemented when a fragment needs to request that the parent
activity show another fragment.
 */
public interface gtOnFragmentRequestListener {

    /**
     * addToBackStack decides whether back returns to the fragment that asked.
     */
    void onFragmentRequest(GTFragment fragment, boolean addToBackStack);

}
