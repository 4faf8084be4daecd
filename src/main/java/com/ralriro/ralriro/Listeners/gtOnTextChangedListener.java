/*
 * Callback that passes the changed view along with its new text.
 */
package com.ralriro.ralriro.Listeners;

import android.view.View;

public interface gtOnTextChangedListener {

    void textChanged(View view, String newText);
}
