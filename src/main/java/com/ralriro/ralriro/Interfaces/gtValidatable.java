package com.ralriro.ralriro.Interfaces;

/**
 * Objects that can check their own state; showError decides whether failures are shown to the
 * user.
 */
public interface gtValidatable {
    /**
     * Validate Object. Return true if no Errors and false if Object invalid
     */
    boolean validate(boolean showError);
}
