/*
 * Provides an auto-complete field with two sources. set(ArrayList) shows a fixed local list
 * filtered by the standard adapter filter. set(String...) names a server category; focus, clicks
 * and typing then schedule a 100 ms debounced SearchWrapper lookup that refills the adapter. A
 * UUID token marks the current search, and clearing it on item click, dismissal or focus change
 * makes late results be ignored. Picking an item notifies two optional listeners, stores
 * selectedItem, hides the keyboard and moves focus to the parent, and validate shows the
 * required-field error.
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
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import bolts.Continuation;
import bolts.Task;

import com.ralriro.ralriro.Interfaces.gtTextField;
import com.ralriro.ralriro.Interfaces.gtValidatable;
import com.ralriro.ralriro.Listeners.gtOnItemSelectedListener;
import com.ralriro.ralriro.Models.ListItem;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Server.SearchWrapper;
import com.ralriro.ralriro.Utils.Globals;
import com.ralriro.ralriro.Utils.GuiFunctions;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class GTAutoCompleteTextView extends AppCompatAutoCompleteTextView implements gtTextField, gtValidatable {
    public String category;
    boolean isInFocus;
    public String dependency;
    ArrayAdapter<Object> localAdapter;
    public ListItem selectedItem;
    public boolean isRequired;
    public String errorText = "Required field";
    public boolean enableFreeText = true;
	public ArrayList<ListItem> extraParameters = new ArrayList<>();
	Handler searchHandler = new Handler();
    public String start;
	/**
	 * Identifies the current search; results are accepted only while this still refers to the same
	 * UUID object captured when the request was sent.
	 */
	UUID autoCompleteThreadID;

	gtOnItemSelectedListener selectionAction;
	gtOnItemSelectedListener selectionAlternateAction;
	/**
	 * Server mode is the default; set(ArrayList) switches to local filtering.
	 */
	private boolean enableFiltering = true, useServer = true;
	/**
	 * At the default 0, every term passes, including an empty one.
	 */
	private int minLengthToFilter = 0;

	public GTAutoCompleteTextView(Context context) {
        super(context);
    }

    public GTAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        checkForCategory(context, attrs);
    }

    public GTAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        checkForCategory(context, attrs);
    }

    private void checkForCategory(Context context, AttributeSet attrs) {
        // Reads the XML attributes; a non-empty category attribute puts the field into server mode
        // at inflation.
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.GTAutoCompleteTextView);
        String category = styledAttributes.getString(R.styleable.GTAutoCompleteTextView_category);
		isRequired = styledAttributes.getBoolean(R.styleable.GTAutoCompleteTextView_required, false);
		String errorText = styledAttributes.getString(R.styleable.GTAutoCompleteTextView_errorText);
		// Keeps the default "Required field" when the attribute is missing or empty.
		this.errorText = GuiFunctions.IsNullOrEmptyString(errorText) ? this.errorText : errorText;
		enableFreeText = styledAttributes.getBoolean(R.styleable.GTAutoCompleteTextView_enableFreeText, true);
        start = styledAttributes.getString(R.styleable.GTAutoCompleteTextView_start);
		styledAttributes.recycle();

        if (!GuiFunctions.IsNullOrEmptyString(category)) {
            set(category);
        }
    }

    public void set(ArrayList<ListItem> items) {
        // toArray returns a new array, so later changes to items are not seen by the adapter.
        localAdapter = new ArrayAdapter<>(Globals.appContext, R.layout.simple_spinner_item_small, R.id.txt1, items.toArray());
        localAdapter.setNotifyOnChange(true);
        setAdapter(localAdapter);

        setEvents(null);
		enableFiltering = true;
		useServer = false;
		// Threshold 0 together with enoughToFilter always being true lets the full list show even
		// before anything is typed.
		setThreshold(0);
		setFocusable(true);
		setVerticalFadingEdgeEnabled(true);
		setFadingEdgeLength(GuiFunctions.getDP(64));
    }

    public void set(String category) {
        set(category, null, null);
    }

	public void set(String category, String dependency) {
		set(category, null, dependency);
	}

    public void set(String category, ListItem objectToSet) {
        set(category, objectToSet, null);
    }

    public void set(String category, ListItem objectToSet, String dependency) {
        // Lowercased so the category checks in CallServer match regardless of case; category must
        // not be null here.
        this.category = category.toLowerCase();
        this.dependency = dependency;

        // Empties the old adapter before it is replaced.
        if (localAdapter != null)
            localAdapter.clear();

        localAdapter = new ArrayAdapter<>(Globals.appContext, R.layout.simple_spinner_item_small, R.id.txt1);
        localAdapter.setNotifyOnChange(true);
        setAdapter(localAdapter);
		setSelectAllOnFocus(true);
        setEvents(objectToSet);
		enableFiltering = false;
		setThreshold(1);
    }

    void setEvents(final ListItem objectToSet) {
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			    // Cancels the pending and in-flight searches, so a late result cannot reopen the
			    // list over the chosen value.
			    autoCompleteThreadID = null;
				searchHandler.removeCallbacks(searchInServer);
				dismissDropDown();
                ListItem item = (ListItem) parent.getAdapter().getItem(position);
                // Fills the caller's object in place with the chosen item's ID, Name and Extra;
                // the local-list path passes null and skips this.
                if (objectToSet != null)
                    objectToSet.init(item.ID, item.Name, item.Extra);
                // Reads the item from localAdapter, which is the adapter installed by set.
                onItemSelected(localAdapter.getItem(position), position);
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting all text lets the next keystroke replace the current value.
                selectAll();
                if (!GuiFunctions.IsNullOrEmptyString(category))
                    performSearch();
                else
					showDropDown();
            }
        });
        setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

	public void performSearch() {
		autoCompleteThreadID = null;
		searchHandler.removeCallbacks(searchInServer);
		// Each call cancels the pending one, so e.g. three keystrokes within 100 ms produce a
		// single server call.
		searchHandler.postDelayed(searchInServer, 100);
	}

    private Runnable searchInServer = new Runnable() {
		@Override
		public void run() {
			CallServer();
		}
	};

	private void CallServer() {
		// A fresh token marks this run as the current search and invalidates any earlier one.
		autoCompleteThreadID = UUID.randomUUID();
		if (!GuiFunctions.IsNullOrEmptyString(category)) {
			final String term = getText().toString().trim();
			// For country, field and school categories an empty term closes the list; other
			// categories still query with an empty term.
			if (GuiFunctions.IsNullOrEmptyString(term) && (category.contains("country") || category.contains("field") || category.contains("school"))) {
				dismissDropDown();
			}
			else {
				RequestParams params = new RequestParams();

				// The new token is already set, so an earlier in-flight result is dropped even
				// when this short term sends nothing.
				if (term.length() < minLengthToFilter)
					return;

				params.put("term", term);
				params.put("categoryName", category);
				params.put("dependency", dependency);
				if (start != null)
					params.put("start", start);
				for (ListItem li : extraParameters) {
					params.put(li.Name, li.ID);
				}
				final UUID currentSearchThread = autoCompleteThreadID;
				SearchWrapper.lookForSearchItem(term, category, dependency, start, extraParameters, null)
				.onSuccess(new Continuation<JSONArray, Void>() {
					@Override
					public Void then(Task<JSONArray> task) {
						// Ignore results of a search that has since been superseded or cancelled
						if (autoCompleteThreadID != currentSearchThread)
							return null;
						try {
							localAdapter.clear();
							JSONArray data = task.getResult();
							// An empty result leaves the adapter cleared without calling
							// showDropDown.
							if (data.length() > 0) {
								for (int i = 0; i < data.length(); i++) {
									JSONObject o = (JSONObject) data.get(i);
									localAdapter.add(
											new ListItem(
													o.getInt("Value"),
													o.getString("Label"),
													o.has("Extra") ? o.get("Extra") : null));
								}
								showDropDown();
							}
						} catch (Exception e) {
							Globals.reportError(e);
						}
						return null;
					}
				});
			}
		}
	}

	@Override
	public void showDropDown() {
		// Showing only while focused keeps late results from opening the list on a field the user
		// has left.
		if (hasFocus())
			super.showDropDown();
	}

	public void setMinLengthToFilter(int minLengthToFilter) {
		this.minLengthToFilter = minLengthToFilter;
	}

	@Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// Any focus change, gained or lost, cancels the pending and in-flight searches before
		// acting.
		autoCompleteThreadID = null;
		searchHandler.removeCallbacks(searchInServer);
        if (focused) {
			if (useServer)
				performSearch();
			else
				showDropDown();
        }
        else {
			isInFocus = false;
			dismissDropDown();
            // Leaving the field runs validation and shows the error if it fails.
            validate(false);
        }
    }

	@Override
	public void dismissDropDown() {
		// Dismissing also cancels searches, so a result that arrives later cannot reopen the list.
		autoCompleteThreadID = null;
		searchHandler.removeCallbacks(searchInServer);
		super.dismissDropDown();
	}

	@Override
	protected void performFiltering(CharSequence text, int keyCode) {
		// Filtering is ignored without focus, so text set in code, as in setSelectedItem on an
		// unfocused field, starts no search.
		if (hasFocus()) {
			if (useServer)
				performSearch();
			else if (enableFiltering)
				super.performFiltering(text, keyCode);
		}
	}

	public void setOnItemSelectedActionListener (gtOnItemSelectedListener l) {
		selectionAction = l;
	}

	public void setOnItemSelectedAlternateActionListener (gtOnItemSelectedListener l) {
		selectionAlternateAction = l;
	}

	public void onItemSelected(Object object, int position) {
		if (selectionAction != null)
			selectionAction.onItemSelected(object, position);

		if (selectionAlternateAction != null)
			selectionAlternateAction.onItemSelected(object, position);

        // Every pick replaces selectedItem. setSelectedItem sets it directly.
        if (object instanceof ListItem)
            selectedItem = (ListItem) object;

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        // Clearing focus runs onFocusChanged, which dismisses the list and validates; making the
        // parent focusable and requesting its focus keeps focus from moving to another field.
        clearFocus();
        if (getParent() != null) {
            ((ViewGroup)getParent()).setFocusableInTouchMode(true);
            ((ViewGroup)getParent()).setFocusable(true);
            ((ViewGroup)getParent()).requestFocus();
        }
    }

    public void setSelectedItem(ListItem item) {
        selectedItem = item;
		// A null item leaves the text unchanged but still notifies the listeners with null.
		if (selectedItem != null)
			setText(selectedItem.Name);

        onItemSelected(selectedItem, 0);
    }

    @Override
    public boolean validate(boolean stopOnError) {
		if (isRequired) {
			// A GONE field counts as valid; an INVISIBLE one does not.
			boolean isValid = getVisibility() == View.GONE || getText().length() > 0;
			// TextInputLayout places the field inside an inner container, so the error is set on
			// the grandparent.
			if (getParent() != null && getParent().getParent() != null && getParent().getParent() instanceof TextInputLayout) {
				if (!isValid)
					((TextInputLayout)getParent().getParent()).setErrorEnabled(true);
				((TextInputLayout)getParent().getParent()).setError(isValid ? null : errorText);
				if (isValid)
					((TextInputLayout)getParent().getParent()).setErrorEnabled(false);
			}
			else {
				// Without a TextInputLayout, the background is tinted black when valid and red
				// when invalid.
				Drawable wrappedDrawable = DrawableCompat.wrap(getBackground());
				DrawableCompat.setTint(wrappedDrawable.mutate(), isValid ? Color.BLACK : Color.RED);
				setBackground(wrappedDrawable);
			}
			return isValid;
		}

		return true;
	}

    @Override
    public boolean getIsRequired() {
        return isRequired;
    }

    @Override
    public String getErrorText() {
        return errorText;
    }

    @Override
    public void setIsRequired(boolean value) {
        isRequired = value;
    }

	@Override
	public void setErrorText(String value) {
		errorText = value;
	}

    @Override
    public boolean enoughToFilter() {
        // Always true, so filtering runs for any text length, including empty text.
        return true;
    }
}
