/*
 * A radio group that can be marked required in XML and reports whether one of its buttons is
 * chosen.
 */
package com.ralriro.ralriro.GuiElements;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

import com.ralriro.ralriro.Interfaces.gtValidatable;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Utils.Globals;

public class GTRadioGroup extends RadioGroup implements gtValidatable {
    public boolean isRequired;
    public boolean initiated = false;

    public GTRadioGroup(Context context) {
        super(context);
        Init(null);
    }

    public GTRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(attrs);
    }


    /**
     * Called from both constructors: reads the required flag from the layout and sets the focus
     * listener.
     */
    private void Init(AttributeSet attrs) {
        // Attributes are read only when a layout supplies them and outside the editor preview;
        // otherwise isRequired stays false.
        if(attrs != null && !isInEditMode()) {
            TypedArray a = Globals.appContext.obtainStyledAttributes(attrs, R.styleable.GTRadioGroup);
            try {
                this.isRequired = a.getBoolean(R.styleable.GTRadioGroup_required, false);
            } catch (Exception ex) {
            } finally {
                // Recycled in finally, so the TypedArray is returned even when reading the flag
                // throws.
                a.recycle();
            }
        }
        this.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The validation result on focus loss is not stored; focus gain only sets
                // initiated.
                if(!hasFocus) {
                    validate(false);
                } else {
                    initiated = true;
                }
            }
        });
    }

    @Override
    public boolean validate(boolean ignoreInit) {
        // getCheckedRadioButtonId returns -1 when no button is checked, so a required group with
        // no choice fails and a group that is not required always passes.
        return (!isRequired || getCheckedRadioButtonId() != -1);
    }
}
