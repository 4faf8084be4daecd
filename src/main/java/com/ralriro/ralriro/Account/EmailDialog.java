/*
 * Shows an email-only form as a dialog and, once the dialog closes, hands the text of the email
 * field to the registered result listener.
 */
package com.ralriro.ralriro.Account;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralriro.ralriro.Base.GTDialogFragment;
import com.ralriro.ralriro.R;

public class EmailDialog extends GTDialogFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView(R.layout.email_only_form, inflater);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button closes the dialog; clicks on other views are ignored.
        if(v.getId() == R.id.btConfirmEmail) {
            this.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reporting from onDismiss rather than onClick means any way of closing the dialog
        // delivers the current field value, not just the confirm button.
        if(this.dialogResultListener != null){
            this.dialogResultListener.onResult(getValueFromView(R.id.txtEmailAddress));
        }
    }
}
