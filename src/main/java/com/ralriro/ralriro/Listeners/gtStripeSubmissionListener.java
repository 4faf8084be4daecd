package com.ralriro.ralriro.Listeners;

public interface gtStripeSubmissionListener {

    /**
     * Called by stripe card submitter to notify the activity/fragment that
     * card has been submitted
     */
    void onSubmitted(String token, int expMonth, int expYear, String name);
}
