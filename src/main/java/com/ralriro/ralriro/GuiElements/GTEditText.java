/*
 * An edit text that validates itself on every text change and when it loses focus. It checks
 * required content, an optional numeric range and, for the email input type, the address format.
 * Requirements come from XML attributes or from setters. Errors appear on an enclosing
 * TextInputLayout found two levels up, or otherwise as a red tint on the background. Checks stay
 * silent until the field has gained focus once, unless a caller forces them with validate(true).
 */
package com.ralriro.ralriro.GuiElements;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.ralriro.ralriro.Interfaces.gtTextField;
import com.ralriro.ralriro.Interfaces.gtValidatable;
import com.ralriro.ralriro.Listeners.gtOnTextChangedListener;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Utils.Globals;
import com.ralriro.ralriro.Utils.GuiFunctions;

public class GTEditText extends AppCompatEditText implements gtTextField, gtValidatable {
    public boolean isRequired;
    public String errorText = "This field is required";
    public boolean initiated = false; // set once the field gains focus; until then validate(false) always passes
    public int index;

    /**
     * NaN means there is no bound on that side.
     */
    private float minVal = Float.NaN;
    private float maxVal = Float.NaN;

    gtOnTextChangedListener onTextChangedListener;

    public GTEditText(Context context) {
        super(context);

        Init(null);
    }

    public GTEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        Init(attrs);
    }

    public GTEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Init(attrs);
    }

    private void Init(AttributeSet attrs) {
        if (attrs != null && !isInEditMode()) {
            TypedArray array = Globals.appContext.obtainStyledAttributes(attrs, R.styleable.GTEditText);
            try {
                isRequired = array.getBoolean(R.styleable.GTEditText_required, false);

                String errorTextAttr = array.getString(R.styleable.GTEditText_errorText);

                // An empty or missing errorText attribute keeps the default message.
                errorText = GuiFunctions.IsNullOrEmptyString(errorTextAttr) ? errorText : errorTextAttr;

                minVal = array.getFloat(R.styleable.GTEditText_minValue, Float.NaN);
                maxVal = array.getFloat(R.styleable.GTEditText_maxValue, Float.NaN);
            } catch (Exception e) {

            } finally {
                array.recycle();
            }
        }

        this.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus re-checks the field, and gaining focus marks it as touched so later
                // checks show their result.
                if (!hasFocus) {
                    validate(false);
                } else {
                    initiated = true;
                }
            }
        });

        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Validation runs before the listener is told, so the error state is already
                // current when the listener receives the new text.
                validate(false);

                if (onTextChangedListener != null) {
                    onTextChangedListener.textChanged(GTEditText.this, getText().toString());
                }
            }

        });

        this.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning false lets every key continue to the default handling.
                return false;
            }
        });
    }

    public void setMinVal(float value) {
        minVal = value;
    }

    public void setMaxVal(float value) {
        maxVal = value;
    }

    public void setOnTextChangedListener(gtOnTextChangedListener listener) {
        this.onTextChangedListener = listener;
    }

    public boolean validate() {
        return validate(false);
    }

    public boolean validate(boolean show) {
        // Before the first focus, a check that is not forced passes without changing any error
        // display.
        if (!initiated && !show) return true;

        float value = Float.NaN;

        try {
            // Empty or non-numeric text leaves value as NaN.
            value = Float.valueOf(getText().toString());
        } catch (Exception ex) {}

        // Example with min 1 and max 10: "5" passes, "0" fails the minimum and "11" fails the
        // maximum. Empty text in a non-required field passes through the first clause. Empty or
        // non-numeric text in a required field with a bound fails, because NaN fails any set
        // bound. With no bounds set, both negated clauses are true.
        boolean minMaxValid = (isRequired == false && Float.isNaN(value)) ||
                !(Float.isNaN(minVal) == false && (Float.isNaN(value) || value < minVal)) &&
                !(Float.isNaN(maxVal) == false && (Float.isNaN(value) || value > maxVal));

        // The email check applies only when the input type is exactly TYPE_CLASS_TEXT with the
        // email-address variation; any other type skips it.
        boolean emailValid = !(getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)) || GuiFunctions.verifyEmailAddress(getText().toString());

        // Because || binds looser than &&, a GONE field is valid whatever its content.
        boolean valid =  getVisibility() == GONE || !(isRequired == true && getText().length() <= 0) && minMaxValid && emailValid;

        // Inside a TextInputLayout the edit text sits in an inner frame, so the layout is looked
        // for at the grandparent.
        if(getParent() != null && getParent().getParent() != null && getParent().getParent() instanceof TextInputLayout) {
            // Error display is enabled before the message is set and disabled after it is cleared,
            // so the space reserved for the error collapses once the field is valid.
            if (!valid) {
                ((TextInputLayout) getParent().getParent()).setErrorEnabled(true);
            }
            ((TextInputLayout) getParent().getParent()).setError(valid ? null : errorText);

            if (valid) {
                ((TextInputLayout) getParent().getParent()).setErrorEnabled(false);
            }
        } else {
            Drawable wrapDrawable = DrawableCompat.wrap(getBackground());
            // The wrapped drawable is mutated so the gray or red tint affects only this field's
            // background.
            DrawableCompat.setTint(wrapDrawable.mutate(), valid ? Color.LTGRAY: Color.RED);
            setBackground(wrapDrawable);
        }

        return valid;
    }

    public boolean getIsRequired() {
        return isRequired;
    }
    public String getErrorText() {
        return errorText;
    }

    public void setIsRequired(boolean required) {
        isRequired = required;
    }
    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }
}
