/*
 * Contract for a text field that carries an error message and a required flag.
 */
package com.ralriro.ralriro.Interfaces;

public interface gtTextField {

    public String getErrorText();

    public void setErrorText( String errorText);

    public boolean getIsRequired();

    public void setIsRequired(boolean required);

    }
