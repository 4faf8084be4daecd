/*
 * Dialog that asks for an email address under a caller-supplied title and closes with the trimmed
 * address once the field validates.
 */
package com.ralriro.ralriro.NewPredictorFlow;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralriro.ralriro.Base.GTDialogFragment;
import com.ralriro.ralriro.GuiElements.GTEditText;
import com.ralriro.ralriro.R;

public class EmailForm extends GTDialogFragment
{
    String title;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView(R.layout.email_form, inflater);

        TextView lblTitle = (TextView) findItemById(R.id.lblTitle);
        // The title is read once here, so setTitle must be called before the view is created.
        lblTitle.setText(title);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btSubmit:
            {
                GTEditText txt = (GTEditText) findItemById(R.id.txtEmailAddress);
                // Invalid input leaves the dialog open. super.onClick runs for every click,
                // including submit.
                if (txt.validate())
                    close(txt.getText().toString().trim());
            }
            break;
        }

        super.onClick(v);
    }
}
