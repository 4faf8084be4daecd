/*
 * Dialog with a close button and three language buttons. Each language button sets the GUI
 * language through GuiFunctions and then dismisses the dialog. UserSettings registers a close
 * listener on this dialog that rebinds its controls.
 */
package com.ralriro.ralriro.UserProfile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralriro.ralriro.Base.GTDialogFragment;
import com.ralriro.ralriro.Models.GTEnumerators;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Utils.GuiFunctions;

public class LanguageSelector extends GTDialogFragment {

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        setView(R.layout.language_selector, inflater);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        // Clicks on any other id are ignored.
        switch (view.getId() ){
            case R.id.btClose:
                dismiss();
                break;
            case R.id.btEnglish:
                GuiFunctions.setGuiLanguage(GTEnumerators.Languages.English);
                postLanguageSelectionAction();

                break;
            case R.id.btPortuguese:
                GuiFunctions.setGuiLanguage(GTEnumerators.Languages.Portuguese);
                postLanguageSelectionAction();
                break;

            case R.id.btFrench:
                GuiFunctions.setGuiLanguage(GTEnumerators.Languages.French);
                postLanguageSelectionAction();
                break;

        }
    }


    /**
     * Every language choice ends here, so any step shared after a language change belongs in this
     * method.
     */
    private void postLanguageSelectionAction(){
        dismiss();
    }
}
