/*
 * Callbacks from a full-screen item: an answer given with its value, and a request to move on to
 * the next question.
 */
package com.ralriro.ralriro.Listeners;

import com.ralriro.ralriro.GuiElements.GTFullScreenItem;

public interface gtOnFullScreenItemAction {

    void onAnswer(GTFullScreenItem fullScreenItem, Object answer);

    void onNextQuestion(GTFullScreenItem fullScreenItem);
}
