/*
 * A comma-separated, multi-entry text field whose suggestions come from a server search for a
 * category rather than from filtering the adapter locally. Typing, tapping, or focusing an empty
 * field posts the searchInServer runnable to a Handler, after first removing any pending one. A
 * burst of keystrokes therefore yields a single CallServer run once 100 ms pass without another
 * change. CallServer searches the text after the last comma, refills the shared adapter with the
 * results, and opens the drop-down only while the view holds focus. Losing focus closes the list
 * and runs validate, which flags a required empty field.
 */
package com.ralriro.ralriro.GuiElements;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatMultiAutoCompleteTextView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.MultiAutoCompleteTextView;

import bolts.Continuation;
import bolts.Task;

import com.ralriro.ralriro.Models.ListItem;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Server.SearchWrapper;
import com.ralriro.ralriro.Utils.Globals;
import com.ralriro.ralriro.Utils.GuiFunctions;

import java.util.Comparator;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GTMultiAutoCompleteTextView extends AppCompatMultiAutoCompleteTextView {

    /**
     * Search category; while it is null or empty, CallServer sends no request.
     */
    String Category;
    /**
     * Suggestion adapter created by set; cleared and set to null when the view is detached.
     */
    ArrayAdapter<ListItem> adapter;
    UUID autoCompleteThreadID;

    /**
     * Handler used to debounce searches; every scheduling path removes searchInServer before
     * posting it again.
     */
    Handler searchHandler = new Handler();
    boolean isRequired;
    /**
     * Default message, replaced by the errorText attribute when that attribute is non-empty.
     */
    String errorText = "This field is required";

    public GTMultiAutoCompleteTextView(Context context) {
        super(context);
    }

    public GTMultiAutoCompleteTextView(Context context, AttributeSet attr) {
        super(context, attr);
        checkForCategory(context, attr);
    }

    public GTMultiAutoCompleteTextView(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        checkForCategory(context, attr);
    }

    /**
     * Reads the XML attributes category, errorText and required. Without a category, set() is
     * never called and no search is wired up.
     */
    private void checkForCategory(Context context, AttributeSet attr) {
        TypedArray a = context.obtainStyledAttributes(attr, R.styleable.GTAutoCompleteTextView);
        String category = a.getString(R.styleable.GTAutoCompleteTextView_category);
        this.isRequired = a.getBoolean(R.styleable.GTAutoCompleteTextView_required, false);
        String errorTextAttr = a.getString(R.styleable.GTAutoCompleteTextView_errorText);
        errorText = GuiFunctions.IsNullOrEmptyString(errorTextAttr) ? errorText : errorTextAttr;
        a.recycle();
        if (!GuiFunctions.IsNullOrEmptyString(category)) set(category);
    }

    /**
     * Wires the view for server search in the given category, and no search runs until it is
     * called. Calling it again replaces the adapter and adds another text watcher.
     */
    public void set(String Category) {
        this.Category = Category;
        adapter = new ArrayAdapter<ListItem>(Globals.appContext, R.layout.simple_spinner_item_small, R.id.txt1);
        adapter.setNotifyOnChange(true);
        setAdapter(adapter);
        setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                performSearch();
            }
        });
        setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                // Choosing a suggestion changes the text, which can schedule a search through the
                // watcher; cancelling here keeps the list from reopening right after the pick.
                autoCompleteThreadID = null;
                searchHandler.removeCallbacks(searchInServer);
                dismissDropDown();
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                performSearch();
            }
        });
        setThreshold(1);
    }

    /**
     * Restarts the 100 ms debounce: a call made before the previous delay expires cancels that
     * pending search, so only the last of several quick calls reaches the server.
     */
    public void performSearch() {
        autoCompleteThreadID = null;
        searchHandler.removeCallbacks(searchInServer);
        searchHandler.postDelayed(searchInServer, 100);
    }

    private void CallServer() {
        if (Category != null && Category.length() > 0) {
            // Captured locally so the callback fills the adapter that existed when the request
            // started, even if onDetachedFromWindow later sets the field to null.
            final ArrayAdapter searchAdapter = adapter;
            String text = getText().toString();
            // only the part after the last comma is searched for
            final String term = ((text.indexOf(",") >= 0) ? text.substring(text.lastIndexOf(",") + 1) : text).trim();

            // For example, the text "red, gre" sends the term "gre". The continuation runs only
            // when the search task succeeds; a failed search leaves the current suggestions
            // untouched.
            SearchWrapper.lookForSearchItem(term, this.Category, null, null, null, null).onSuccess(new Continuation<JSONArray, Void>() {
                @Override
                public Void then(Task<JSONArray> task) {
                    // A JSONException from a malformed entry ends the loop; entries added before
                    // it stay in the adapter, and showDropDown is skipped.
                    try {
                        JSONArray response = task.getResult();
                        // Old suggestions are cleared first; an empty response leaves the list
                        // empty and does not open the drop-down.
                        searchAdapter.clear();
                        if (response.length() > 0) {
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject jo = (JSONObject) response.get(i);
                                searchAdapter.add(new ListItem(jo.getInt("Value"), jo.getString("Label")));
                                // The sort runs after every add, so earlier matches of the term
                                // come first.
                                searchAdapter.sort(new Comparator<ListItem>() {
                                    @Override
                                    public int compare(ListItem o1, ListItem o2) {
                                        // Orders labels by where the term first occurs,
                                        // case-sensitively: with the term "ar", "Mark" (index 1)
                                        // sorts before "Oscar" (index 3).
                                        return Integer.compare(o1.toString().indexOf(term), o2.toString().indexOf(term));
                                    }
                                });
                            }

                            showDropDown();
                        }
                    } catch (JSONException e) {
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Always true, so the widget treats any text, including an empty field, as long enough to show
     * its list.
     */
    @Override
    public boolean enoughToFilter() {
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Any pending search is cancelled on every focus change before deciding what to do.
        autoCompleteThreadID = null;
        searchHandler.removeCallbacks(searchInServer);
        if (focused) {
            // Gaining focus on an empty field drops stale suggestions and searches almost at once
            // with an empty term; with text present, the list stays closed until the user edits or
            // taps.
            if (getText().length() == 0) {
                if (adapter != null) {
                    adapter.clear();
                }
                searchHandler.postDelayed(searchInServer, 1);
            } else {
                dismissDropDown();
            }
        } else {
            dismissDropDown();
            // Losing focus both closes the list and validates, so a required empty field is marked
            // as soon as the user leaves it.
            validate();
        }
    }

    @Override
    public void showDropDown() {
        // Results that arrive after focus has moved away stay in the adapter but are not shown.
        if (hasFocus()) {
            super.showDropDown();
        }
    }

    @Override
    public void dismissDropDown() {
        // Any path that closes the list, such as an item click or focus loss, also stops a queued
        // search from reopening it.
        autoCompleteThreadID = null;
        searchHandler.removeCallbacks(searchInServer);
        super.dismissDropDown();
    }

    @Override
    protected void replaceText(CharSequence text) {
        super.replaceText(text);
    }

    /**
     * Left empty so the adapter's own filter never runs; the suggestion list changes only in
     * CallServer.
     */
    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
    }

    /**
     * Posted by performSearch and onFocusChanged; runs CallServer on the thread the view was
     * created on.
     */
    private Runnable searchInServer = new Runnable() {
        @Override
        public void run() {
            CallServer();
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        // After this, adapter stays null until set is called again.
        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }

        super.onDetachedFromWindow();
    }

    /**
     * Returns false only when the field is required and empty, and also shows that result on
     * screen.
     */
    public boolean validate() {
        boolean isValid = true;
        if (isRequired && getText().length() <= 0) {
            isValid = false;
        }

        // TextInputLayout places its edit text inside an inner frame, so the grandparent is the
        // one checked; the view must have a parent when this runs.
        if (getParent().getParent() instanceof TextInputLayout) {
            // Error display is enabled before the message is set and disabled only after it is
            // cleared, so the error row appears and collapses together with the message.
            if (!isValid) ((TextInputLayout) getParent().getParent()).setErrorEnabled(true);
            ((TextInputLayout) getParent().getParent()).setError(isValid ? null : errorText);
            if (isValid) ((TextInputLayout) getParent().getParent()).setErrorEnabled(false);
        } else {
            // Without a TextInputLayout, the background is wrapped and mutated before tinting, so
            // the tint (black when valid, red when not) applies only to this view's drawable.
            Drawable drawable = DrawableCompat.wrap(getBackground());
            DrawableCompat.setTint(drawable.mutate(), isValid ? Color.BLACK : Color.RED);
            setBackground(drawable);
        }
        return isValid;
    }
}
