/*
 * Full-screen waiting overlay that shows an optional label. When it is created it saves and blanks
 * the activity's page title, and hide can restore that title before popping the top back stack
 * entry. setText must be called before the view is created, because the text is read only in
 * onCreateView. Its back button action returns false.
 */
package com.ralriro.ralriro.NewPredictorFlow;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralriro.ralriro.Base.GTFragment;
import com.ralriro.ralriro.Interfaces.IBackButtonAction;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Utils.GuiFunctions;

public class CircleWait extends GTFragment implements IBackButtonAction {
    String text, tempTitleText;
    AppCompatTextView circlesText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getBaseActivity() != null) {
            tempTitleText = getBaseActivity().getPageTitle();
            getBaseActivity().setPageTitle("");
        }
        setFullScreen(true);

        this.setView(R.layout.circle_wait, inflater);

        View ret = super.onCreateView(inflater, container, savedInstanceState);

        circlesText = (AppCompatTextView) findItemById(R.id.circlesText);

        circlesText.setText(text);
        circlesText.setVisibility(GuiFunctions.IsNullOrEmptyString(text) ? View.GONE : View.VISIBLE);

        return ret;
    }

    public void setText(String newText) {
        // A null or empty value is stored as "", which hides the label; any other value is passed
        // through GetLabel.
        text = GuiFunctions.IsNullOrEmptyString(newText) ? "" : GuiFunctions.GetLabel(newText);
    }

    public void hide(boolean setLastTitle) {
        if (setLastTitle && getBaseActivity() != null) {
            getBaseActivity().setPageTitle(tempTitleText);
        }

        FragmentManager fm = getFragmentManager();
        // When the fragment has no manager, nothing is popped and full-screen mode is left as it
        // is.
        if (fm != null) {
            fm.popBackStack();
            setFullScreen(false);
        }
    }


    @Override
    public boolean backButtonAction() {
        return false;
    }
}
