/*
 * Once the base class has built its view, resets the activity for a new page: it applies the
 * fullScreen field, blanks the title, zeroes progress and logs the class name as the location.
 * Every call goes through getBaseActivity unchecked, so it needs an attached BaseActivity.
 */
package com.ralriro.ralriro.Base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralriro.ralriro.Utils.Globals;

public class GTPageFragment extends GTFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super runs first so the subclass's view exists before the activity is updated.
        View result = super.onCreateView(inflater, container, savedInstanceState);
        getBaseActivity().setFullScreen(fullScreen);
        getBaseActivity().setPageTitle("");
        setProgress(0);
        Globals.logLocation(getBaseActivity(), getClassName());
        return result;
    }

    public void setPageTitle(String title) {
        getBaseActivity().setPageTitle(title);
    }

    public void setProgress(float progress) {
        getBaseActivity().setProgress(progress);
    }

}
