package com.ralriro.ralriro.GuiElements;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ralriro.ralriro.Base.GTFragment;
import com.ralriro.ralriro.Base.GTList;
import com.ralriro.ralriro.Interfaces.IBackButtonAction;
import com.ralriro.ralriro.Listeners.gtOnFullScreenItemAction;
import com.ralriro.ralriro.R;

import java.lang.ref.WeakReference;

/**
 * GuiElements - FullScreenItem is another type of user interface suited for  UI
 * specially
 * designed to optimize questionnaire for usability. By default
 * onCreate Animation displays the item from the bottom of its container and its
 * can be requested
 * to animate from the top once the Fragment is present.
 * Parent class for all <Fragment> classes to be displayed (and scrolled) on the screen individually.
 */


public class GTFullScreenItem extends GTFragment implements IBackButtonAction {
    /**
     * Stored by setAnimationListener and only ever called with a null Animation, since it is told
     * about the start and end of whichever slide animation played last.
     */
    Animation.AnimationListener animationListener;
    public Boolean scrollForward = true;
    public boolean isHiddenQuestion = false;
    WeakReference<IBackButtonAction> fullPageQuestionnaireWeakReference;
    protected WeakReference<gtOnFullScreenItemAction> onFullScreenItemAction;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view is built first because the keyboard wiring, alignment pass and animation
        // below all work on it; onKeyboardListener reads getView(), so it relies on the base class
        // having set that view by now.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        onKeyboardListener();
        leftAlignAllChildren((ViewGroup) view);
        // Direction comes from scrollForward, so it must be set before the fragment's view is
        // created; the default true slides the item in from the bottom.
        scrollIn(scrollForward);
        return view;
    }

    private void leftAlignAllChildren(ViewGroup parentView) {

        for (int i = 0; i < parentView.getChildCount(); i++) {
            final View child = parentView.getChildAt(i);
            // Radio groups, the answers container and the personal statement are not walked into,
            // so their children keep their own gravity and line settings.
            if (child instanceof ViewGroup && !(child instanceof GTRadioGroup) && child.getId() != R.id
                    .answersContainer && child.getId() != R.id.personalStatement) {
                leftAlignAllChildren((ViewGroup) child);
            } else {
                if (child instanceof EditText) {
                    EditText editTxt = ((EditText) child);
                    editTxt.setGravity(Gravity.LEFT);
                    // Every other EditText is forced onto a single line; the personal statement
                    // container is skipped above so its text fields can keep several lines.
                    editTxt.setSingleLine();
                } else if (child instanceof TextView && child.getId() != R.id.textViewBubbles) {
                    TextView textView = ((TextView) child);
                    textView.setGravity(Gravity.LEFT);
                    textView.setSingleLine(false);
                }
            }
        }

    }

    //When pressing doneKey on the keyboard -> either focus on next editText or if the last one Submit
    private void onKeyboardListener() {
        // Collected in layout order, depth first, so "next" means the next EditText in the view
        // tree and not the next one on screen.
        final GTList<EditText> editTexts = new GTList();
        getAllEditTexts((ViewGroup) getView(), editTexts);
        for (int i1 = 0; i1 < editTexts.size(); i1++) {
            // Copied into a final local so each listener keeps its own position in the list.
            final int i = i1;
            editTexts.get(i).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Any key-down event also counts as Done, so a hardware Enter press moves
                    // focus the same way the soft keyboard action does.
                    if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction()
                            == KeyEvent.ACTION_DOWN)) {
                        if (i < editTexts.size() - 1) {
                            editTexts.get(i + 1).requestFocus();
                        } else {
                            // Last field: the keyboard is hidden before moving on so it does not
                            // stay open over the next question.
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            // The listener is held weakly and may have been collected; in that
                            // case Done on the last field only hides the keyboard.
                            if(onFullScreenItemAction != null && onFullScreenItemAction.get() != null){
                                onFullScreenItemAction.get().onNextQuestion(GTFullScreenItem.this);
                            }
                        }
                        handled = true;
                    }
                    return handled;
                }
            });
        }
    }

    private void getAllEditTexts(ViewGroup parentView, GTList<EditText> answer) {
        for (int i = 0; i < parentView.getChildCount(); i++) {
            View child = parentView.getChildAt(i);
            if (child instanceof EditText) {
                answer.add(((EditText) child));
            } else if (child instanceof ViewGroup) {
                getAllEditTexts((ViewGroup) child, answer);
            }
        }
    }

    /**
     * Animates (scrolls in) the content to the screen. Depending on which viewpager the content is displayed in
     * the animation
     * can be displayed from the bottom of the container or from the top
     *
     * @param fromBelow - <boolean> True to slide in from the bottom of containing viewpager, false - from the top.
     */
    public void scrollIn(boolean fromBelow) {
        playAnimation(fromBelow ? R.anim.slide_in_from_bottom : R.anim.slide_in_from_top);
    }

    /**
     * Animates (scrolls out) the content to the screen. Depending on which viewpager the content is displayed in
     * the animation
     * can be displayed from the bottom of the container or from the top
     *
     * @param toUp - <boolean> True to slide out to the top of containing viewpager, false - to the bottom.
     */
    public void scrollOut(boolean toUp) {
        playAnimation(toUp ? R.anim.slide_out_to_top : R.anim.slide_out_to_bottom);
    }

    private void playAnimation(int animResource) {
        // A new Animation is loaded on every call, so calling again before one ends replaces it on
        // the view.
        Animation animation = AnimationUtils.loadAnimation(getContext(), animResource);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                reportAnimationStarted();
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                reportAnimationFinished();
            }
        });
        // Needs the fragment view to exist; calling scrollIn or scrollOut before onCreateView has
        // produced it will fail here.
        getView().startAnimation(animation);
    }

    public void setAnimationListener(Animation.AnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    private void reportAnimationStarted() {
        if (animationListener != null) {
            animationListener.onAnimationStart(null);
        }
    }

    private void reportAnimationFinished() {
        if (animationListener != null) {
            animationListener.onAnimationEnd(null);
        }
    }

    /**
     * Held weakly so the child item does not keep the questionnaire alive.
     */
    public void setParentFullPageQuestionnaire(IBackButtonAction fullPageQuestionnaire) {

        this.fullPageQuestionnaireWeakReference = new WeakReference<>(fullPageQuestionnaire);
    }

    @Override
    public boolean backButtonAction() {
        IBackButtonAction fullPageQuestionnaire = null;
        if (fullPageQuestionnaireWeakReference != null) {
            fullPageQuestionnaire = this.fullPageQuestionnaireWeakReference.get();
        }
        if (fullPageQuestionnaire != null) {
            return fullPageQuestionnaire.backButtonAction();
        }
        return false;
    }

    public void setOnFullScreenItemAction(gtOnFullScreenItemAction onFullScreenItemAction){
        this.onFullScreenItemAction = new WeakReference<>(onFullScreenItemAction);
    }

}
