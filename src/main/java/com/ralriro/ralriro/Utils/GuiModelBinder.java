package com.ralriro.ralriro.Utils;

import android.app.Activity;
import android.support.annotation.IdRes;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.ralriro.ralriro.Base.GTRecyclerView;
import com.ralriro.ralriro.Controllers.BaseController;
import com.ralriro.ralriro.GuiElements.GTAutoCompleteTextView;
import com.ralriro.ralriro.GuiElements.GTDynamicUIContainer;
import com.ralriro.ralriro.GuiElements.GTImageButton;
import com.ralriro.ralriro.Interfaces.gtTextField;
import com.ralriro.ralriro.Listeners.gtClickListener;
import com.ralriro.ralriro.Listeners.gtOnItemSelectedListener;
import com.ralriro.ralriro.Models.JsonSourceObject;
import com.ralriro.ralriro.Models.ListItem;
import com.ralriro.ralriro.R;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Used as a means to bind {@link JsonSourceObject} instances to views
 */
public class GuiModelBinder {
    /**
     * Store initial values
     */
    Map<Integer, String> initialValues = new HashMap<>();
    /**
     * Public fields of the model by name
     */
    Map<String, Field> modelFields = new HashMap<>();
    /**
     * Parent object
     */
    Object parent;

    /**
     * Parent activity
     */
    Activity parentActivity;
    /**
     * The model being bound to the view
     */
    JsonSourceObject model;
    /**
     * The view representing/containing the model
     */
    View view;

    /**
     * List item click listener
     */
    gtOnItemSelectedListener onListItemSelectedListener;

    /**
     * Initializes a new instance of {@link GuiModelBinder}
     *
     * @param inputParent parent object
     */
    public GuiModelBinder(Object inputParent) {
        this.parent = inputParent;
    }

    public void clear() {
        view = null;
        parent = null;
        parentActivity = null;
        model = null;
        modelFields.clear();
    }

    /**
     * Set the model to be used for binding
     *
     * @param inputModel model to bind to the view
     */
    public void setModel(Object inputModel) {
        // A WeakReference is unwrapped here; if its referent was already collected the model
        // becomes null and no fields are registered.
        if (inputModel instanceof WeakReference)
            model = ((JsonSourceObject) ((WeakReference) inputModel).get());
        else
            model = (JsonSourceObject) inputModel;
        //set fields by default reflection
        modelFields.clear();
        if (model != null)
        {
            // getFields returns only public fields, including inherited ones, so private or
            // protected members can never be bound by name.
            for (Field f : model.getClass().getFields()) {
                modelFields.put(f.getName(), f);
            }
        }
    }

    /**
     * Returns the model being used on for binding
     *
     * @return weak reference to the model
     */
    public WeakReference<JsonSourceObject> getModel() {
        return new WeakReference<JsonSourceObject>(model);
    }

    /**
     * Sets the view to be bound to the model
     *
     * @param inputView view to be bound to the model
     */
    public void setView(View inputView) {
        view = inputView;
    }

    /**
     * Returns the view being bound to the model
     *
     * @return the view being bound to the model
     */
    public View getView() {
        if (view != null)
            return view;
        return null;
    }

    /**
     * Sets the click listener for the list objects
     *
     * @param inputListener listener for list item selection
     */
    public void setListOnClickListener(gtOnItemSelectedListener inputListener) {
        onListItemSelectedListener = inputListener;
    }

    /**
     * Returns the value of the specified control
     *
     * @param controlName name of the control with the value
     * @return value of the specified control
     */
    public Object getValueFromControl(String controlName) {
        Object result = null;
        try {
            View controlFound = view.findViewById(Globals.appContext.getResources().getIdentifier(controlName, "id", Globals.appContext.getPackageName()));
            if (controlFound instanceof EditText)
                result = ((EditText) controlFound).getText().toString().trim();
            if (controlFound instanceof CheckBox)
                result = ((CheckBox) controlFound).isChecked();
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Set controls using current model without binding models to UI
     */
    public void refreshControlsByModel(){
        setControlsByModel(false);
    }

    /**
     * Set controls using current model and bind models to UI
     * @param bindToModel bind model to UI
     */
    public void setControlsByModel(boolean bindToModel) {
        parentActivity = GuiFunctions.getActivity(parent);
        if (view instanceof ViewGroup) {
            setViewGroup((ViewGroup) view, model, bindToModel);
        } else {
            setControl(view, model, bindToModel);
        }
    }

    /**
     * Updates the initial value of a control when refreshed. DO NOT CALL UNLESS ABSOLUTELY NECESSARY.
     * @param key Hash code of the control
     * @param value Text with static string
     */
    public void updateInitialText(int key, String value) {
        initialValues.remove(key);
        initialValues.put(key, value);
    }

    /**
     * Set controls using current model without binding models to UI
     */
    public void setControlsByModel() {
        setControlsByModel(false);
    }

    /**
     * Used to bind the controls of a {@link ViewGroup}
     *
     * @param view       viewgroup object
     * @param model      model object
     * @param bindToModel bind model to display
     */
    private void setViewGroup(ViewGroup view, JsonSourceObject model, boolean bindToModel) {
        setViewGroup(view, model, bindToModel, null);
    }

    /**
     * Used to bind the controls of a {@link ViewGroup}
     *
     * @param view       viewgroup object
     * @param model      model object
     * @param bindToModel bind model to display
     * @param position   position in the recycler view if necessary
     */
    private void setViewGroup(ViewGroup view, JsonSourceObject model, boolean bindToModel, Integer position) {
        int kids = view.getChildCount();
        for (int i = 0; i < kids; i++) {
            //run through child controls
            setControl(view.getChildAt(i), model, bindToModel, position);
        }
    }

    /**
     * Used to bind a {@link View}
     *
     * @param control    view object
     * @param model      model object
     * @param bindToModel bind model to display
     */
    private void setControl(View control, JsonSourceObject model, boolean bindToModel) {
        setControl(control, model, bindToModel, null);
    }

    /**
     * Used to bind a {@link View}
     *
     * @param control    view object
     * @param model      model object
     * @param bindToModel bind model to display
     * @param position   position in the recycler view if necessary
     */
    private void setControl(View control, JsonSourceObject model, boolean bindToModel, Integer position) {
        if (control == null) return;
        try {
            // The tag doubles as the model field name; untagged views get their resource entry
            // name, and views without an id get an empty tag so later casts to String never see
            // null.
            if (control.getTag() == null) {
                if (control.getId() != View.NO_ID)
                    control.setTag(Globals.appContext.getResources().getResourceEntryName(control.getId()));
                else
                    control.setTag("");
            }
            // Order matters: Switch and CheckBox are TextViews, EditText is a TextView, and Button
            // is a TextView, so the more specific checks must come first or they would be handled
            // as plain text.
            if (control instanceof Switch)
                setSwitch((Switch) control, model, bindToModel);
            else if (control instanceof CheckBox)
                setCheckBox((CheckBox) control, model, bindToModel);
            else if (control instanceof EditText) {
                setEditText((EditText) control, model, bindToModel);
                if (control instanceof AutoCompleteTextView)
                    ((AutoCompleteTextView) control).dismissDropDown();
            } else if (control instanceof Spinner)
                setSpinner((Spinner) control, model, bindToModel);
            else if (control instanceof TextView || control instanceof AppCompatTextView) {
                // TextInputLayout is returned from here so it never reaches the text decoding
                // below; its hint is handled through the EditText it wraps in setEditText.
                if (control instanceof TextInputLayout)
                    return;
                setTextView((TextView) control, model);
                // RadioButtons are excluded so they keep the check behaviour managed by their
                // RadioGroup instead of receiving the parent's click listener.
                if (control instanceof Button && !(control instanceof RadioButton)){
                    // Existing listeners are kept, and the cast assumes a non-null parent
                    // implements gtClickListener; otherwise the ClassCastException ends in the
                    // catch below.
                    if (!control.hasOnClickListeners() && parent != null)
                        control.setOnClickListener(((gtClickListener) parent).getOnClickListener());
                }
            } else if (control instanceof ImageButton && !control.hasOnClickListeners())
                ((ImageButton) control).setOnClickListener(((gtClickListener) parent).getOnClickListener());
            else if (control instanceof GTImageButton && !control.hasOnClickListeners())
                ((GTImageButton) control).setOnClickListener(((gtClickListener) parent).getOnClickListener());
            else if (control instanceof ImageView)
                setImageView((ImageView) control, model);
            else if (control instanceof GTRecyclerView) {
                if (control.getId() == View.NO_ID)
                    return; //if recycler view is unbound, do nothing
                String fieldName = (String) control.getTag();
                Field field = getField(model, fieldName);
                if (field != null && field.getType() == ArrayList.class) {
                    String appName = Globals.appContext.getPackageName();
                    ArrayList data = (ArrayList) field.get(model);
                    // The controller class is found by convention: a field named "Items" on
                    // package "com.x" loads "com.x.Controllers.ItemsController"; a missing class
                    // ends in the catch below.
                    Class<?> controllerType = Class.forName(appName + ".Controllers." + fieldName + "Controller");
                    ((GTRecyclerView) control).set(controllerType, new WeakReference<List>(data), model, parent, onListItemSelectedListener);
                }
            } else if (control instanceof ViewGroup) {
                //loop through children
                setViewGroup((ViewGroup) control, model, bindToModel);
                // Children are bound before the group itself, so radio buttons already carry
                // decoded text when the group's selection is applied.
                if (control instanceof RadioGroup) {
                    setRadioGroup((RadioGroup) control, model);
                } else if (control.getId() != View.NO_ID && !(control instanceof GTDynamicUIContainer)) {
                    String fieldName = (String) control.getTag();
                    //process the field for this control as a list with a controller
                    Field field = getField(model, fieldName);
                    if (field != null && field.getType() == ArrayList.class) {
                        String appName = Globals.appContext.getPackageName();
                        ArrayList data = (ArrayList) field.get(model);
                        // Item views of an earlier bind are removed; the layout's own children,
                        // counted on the first bind, stay.
                        Integer layoutChildren = (Integer) control.getTag(control.getId());
                        if (layoutChildren == null)
                            control.setTag(control.getId(), layoutChildren = ((ViewGroup) control).getChildCount());
                        ((ViewGroup) control).removeViews(layoutChildren, ((ViewGroup) control).getChildCount() - layoutChildren);
                        // An empty or null list hides the container rather than leaving an empty
                        // area.
                        if (data == null || data.size() == 0)
                            control.setVisibility(View.GONE);
                        else {
                            control.setVisibility(View.VISIBLE);
                            Class<?> controllerType = Class.forName(appName + ".Controllers." + fieldName + "Controller");
                            for (int i = 0; i < data.size(); i++) {
                                JsonSourceObject item = (JsonSourceObject) data.get(i);
                                // Each item gets its own controller, built through a constructor
                                // that takes an Activity; parentActivity is set in
                                // setControlsByModel, so binding must start there.
                                BaseController itemController = (BaseController) controllerType.getConstructor(Activity.class).newInstance(parentActivity);
                                itemController.setParentObject(model);
                                itemController.setParentContainer(parent);
                                itemController.setModel(item);
                                ((ViewGroup) control).addView(itemController.getView());
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure while binding one control is reported and swallowed, so the remaining
            // siblings are still bound.
            ex.printStackTrace();
            Globals.reportError(ex);
        }
    }

    /**
     * Get the field represented by an input string
     *
     * @param model        model to reflect
     * @param inputField field to be found
     * @return the field found, or null
     */
    private Field getField(Object model, String inputField) {
        Field result = null;
        // Dotted names walk nested models, for example "address.city" resolves "city" on the value
        // of the field "address".
        int location = inputField.indexOf(".");
        if (model != null) {
            try {
                if (location > -1) {
                    String firstPart = inputField.substring(0, location);
                    JsonSourceObject objectCheck = (JsonSourceObject) model.getClass().getField(firstPart).get(model);
                    // A null intermediate object is replaced by a fresh instance only for the
                    // lookup; the new instance is not stored back into the model.
                    if (objectCheck == null) //if object is null, initialize
                        objectCheck = ((JsonSourceObject) model.getClass().getField(firstPart).getType().newInstance());
                    // The pre-increment skips the dot, so the recursion receives the text after
                    // it.
                    result = getField(objectCheck, inputField.substring(++location));
                } else
                    result = model.getClass().getField(inputField);
            } catch (Exception ex) {
                result = null;
            }
        }
        return result;
    }

    /**
     * Get the value of the field represented by the string input
     *
     * @param model        model to reflect
     * @param inputField field to get value from
     * @return value of the specified field
     */
    private Object getValueFromField(JsonSourceObject model, String inputField) {
        return model != null ? model.getValue(inputField) : null;
    }

    /**
     * Set controls for a radio group
     *
     * @param control radio group
     * @param model   model to fill with data
     */
    private void setRadioGroup(final RadioGroup control, final JsonSourceObject model){
        control.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // The model stores the position of the checked button among the group's children,
                // not its view id, so the button order in the layout defines the stored values.
                int index = group.indexOfChild(group.findViewById(checkedId));
                model.setValue((String) control.getTag(),index);
            }
        });

        //get value from model, and check according
        Object value = model.getValue((String) control.getTag());
        int selectedIndex = -1;
        if (value != null){
            // A Boolean value maps false to index 0 and true to index 1; other types leave nothing
            // checked.
            if (value.getClass() == Boolean.class)
                selectedIndex = ((boolean)value)?1:0;
            else if (value.getClass() == Integer.class) //not a boolean type
                selectedIndex = (int)value;
        }
        if (selectedIndex > -1){ //modify check in radio group
            // An index past the last child is ignored rather than throwing.
            if (control.getChildCount() > selectedIndex)
                ((RadioButton)control.getChildAt(selectedIndex)).setChecked(true);
        }
    }

    /**
     * Set controls for a spinner
     *
     * @param control       spinner
     * @param model         model to fill with data
     * @param bindToModel bind changes to model
     */
    private void setSpinner(final Spinner control, final JsonSourceObject model, boolean bindToModel) {
        //set value
        try {
            Object value = getValueFromField(model, (String) control.getTag());
            if (value != null) {
                ArrayAdapter adapter = (ArrayAdapter) control.getAdapter();
                // getPosition returns -1 when the value is not in the adapter.
                control.setSelection(adapter.getPosition(value));
            }
            if (bindToModel) {
                control.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
                        try {
                            model.setValue((String) control.getTag(), control.getSelectedItem());
                        } catch (Exception ex) {
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Set controls for a text view
     *
     * @param control textview
     * @param model   model to fill with data
     */
    private void setTextView(TextView control, JsonSourceObject model) {
        // The view's hash code is the key of its first seen text, so the raw template survives
        // refreshes even after the view shows decoded text.
        String displayText = DecodeControlText(control.hashCode(), control.getText().toString(), model);
        // A trailing comma, which can be left when the last placeholder resolves to empty, is
        // dropped.
        if (displayText.trim().endsWith(","))
            displayText = displayText.substring(0, displayText.lastIndexOf(","));
        if (displayText.contains("<a ")) { //modify link to open in app
            displayText = displayText.replaceAll("href=\"/", "href=\"" + Globals.appContext.getPackageName() + "://"); //update url
            control.setMovementMethod(LinkMovementMethod.getInstance());
        }
        control.setText(Html.fromHtml(displayText));
    }

    /**
     * Get the display text from a string with variables
     *
     * @param hashCode    key under which the initial text is stored
     * @param model       model to check for properties to replace
     * @param inputString string to replace
     * @return text with the variables replaced
     */
    public String DecodeControlText(int hashCode, String inputString, JsonSourceObject model) {
        String result = null;
        String displaytext = inputString;
        // The first call stores the template; later calls ignore inputString and decode the stored
        // template, which is why updateInitialText exists to replace it.
        if(initialValues.containsKey(hashCode))
            displaytext = initialValues.get(hashCode);
        else
            initialValues.put(hashCode, displaytext);
        displaytext = GuiFunctions.setTextByLabels(displaytext);
        // Accepts single or double braces, matched lazily, so "{{name}}" and "{name}" both yield
        // "name"; mixed forms like "{name}}" also match.
        Pattern searchPattern = Pattern.compile("(\\{\\{|\\{)(.*?)(\\}\\}|\\})");
        Matcher matcher = searchPattern.matcher(displaytext);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String resulttoadd = "";
            String matchedItem = matcher.group(2).trim();
            // A parenthesis marks a method call such as {{format(price, "x")}}: the first word is
            // the method name and the rest are arguments.
            if (matchedItem.contains("(")) { //method
                List<Object> paramaters = new ArrayList<>();
                List<Class> paramatertypes = new ArrayList<>();
                // Tokens are either quoted strings or word runs, so commas, parentheses and spaces
                // are only separators, and a decimal like 1.5 splits into two word tokens.
                Pattern searchParameters = Pattern.compile("\".*?\"|[\\w]+");
                Matcher searchParams = searchParameters.matcher(matchedItem);
                String methodName = "";
                while (searchParams.find()) {
                    if (methodName.length() == 0)
                        methodName = searchParams.group(0).trim();
                    else { //parameter
                        String paramater = searchParams.group(0).trim();
                        if (paramater.startsWith("\"") && paramater.endsWith("\"")) {
                            paramatertypes.add(String.class);
                            paramaters.add(paramater.substring(1, paramater.length() - 1));
                        } else {
                            try {
                                // Numbers map to primitive int or double and booleans to primitive
                                // boolean, so the target method must declare primitive parameters
                                // to be found.
                                if (GuiFunctions.isNumeric(paramater)) { //number
                                    if (paramater.contains(".")) {
                                        paramatertypes.add(double.class);
                                        paramaters.add(Double.parseDouble(paramater));
                                    } else {
                                        paramatertypes.add(int.class);
                                        paramaters.add(Integer.parseInt(paramater));
                                    }
                                } else if (GuiFunctions.isBoolean(paramater)) { //boolean
                                    paramatertypes.add(boolean.class);
                                    paramaters.add(Boolean.parseBoolean(paramater));
                                } else { //probably a property name
                                    // Any other word is taken as a public model field whose
                                    // declared type selects the overload; a failed lookup drops
                                    // the argument and the method lookup then fails.
                                    paramatertypes.add(model.getClass().getField(paramater).getType());
                                    paramaters.add(model.getValue(paramater));
                                }
                            } catch (Exception ex) {
                            }
                        }
                    }
                }
                try {
                    resulttoadd = invokeMethodForResult(methodName, paramatertypes, paramaters);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (ex.getCause() != null)
                        ex.getCause().printStackTrace();
                    // On failure the whole template text replaces this placeholder, not an empty
                    // string.
                    resulttoadd = displaytext;
                }
            } else { //property or something
                if (model != null) {
                    try {
                        Object valueObj = model.getValue(matchedItem);
                        // A null model value renders as an empty string.
                        resulttoadd = valueObj != null ? valueObj.toString() : "";
                    } catch (Exception ex) {//item wasnt found
                        System.out.println(matchedItem);
                        ex.printStackTrace();
                    }
                }
            }
            try {
                // quoteReplacement keeps "$" and "\" in values from being read as group
                // references.
                matcher.appendReplacement(sb, Matcher.quoteReplacement(resulttoadd));
            } catch (Exception ex) {
            }
        }
        matcher.appendTail(sb);
        result = sb.toString();
        return result;
    }

    /**
     * Function used to call a function using reflection by name and return the output
     *
     * @param inputMethod     name of the method to be run
     * @param paramatertypes  parameter types of the method
     * @param inputParameters parameters for the method
     * @return result of the invoked method
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     * @throws InvocationTargetException
     * @throws NoSuchMethodException
     * @throws SecurityException
     */
    public String invokeMethodForResult(String inputMethod, List<Class> paramatertypes, List<Object> inputParameters)
            throws IllegalAccessException, IllegalArgumentException,
            InvocationTargetException, NoSuchMethodException, SecurityException {
        Method methodToRun = null;
        Object objectToRunOn = null;
        try{
            // The model is searched first and the parent only when the model's class has no such
            // method; a null model throws NullPointerException instead of falling back.
            methodToRun = getMethodToRunWithClass(model.getClass(), inputMethod, paramatertypes);
            objectToRunOn = model;
        }catch(NoSuchMethodException ex){
            methodToRun = getMethodToRunWithClass(parent.getClass(), inputMethod, paramatertypes);
            objectToRunOn = parent;
        }
        Object invoked = null;
        // getDeclaredMethod can return private methods, so access is forced before invoking.
        methodToRun.setAccessible(true);
        if (inputParameters != null && inputParameters.size() > 0) {
            invoked = methodToRun.invoke(objectToRunOn, inputParameters.toArray());
        } else {
            invoked = methodToRun.invoke(objectToRunOn);
        }
        // A null result renders as an empty string.
        if(invoked == null)
            return "";
        else
            return invoked.toString();
    }

    /**
     * Get method from name and parameterlist
     *
     * @param inputMethod     name of the method to search for
     * @param paramatertypes input type for the method
     * @return method to be run
     * @throws NoSuchMethodException
     * @throws SecurityException
     */
    public Method getMethodToRun(String inputMethod, List<Class> paramatertypes) throws NoSuchMethodException, SecurityException {
        Method methodToRun;
        try{
            methodToRun = getMethodToRunWithClass(model.getClass(), inputMethod, paramatertypes);
        }catch(NoSuchMethodException ex){
            methodToRun = getMethodToRunWithClass(parent.getClass(), inputMethod, paramatertypes);
        }
        return methodToRun;
    }

    /**
     * Get method from class and a input method name
     *
     * @param modelToCheck    class of the method to run
     * @param inputMethod     name of the method to search for
     * @param paramatertypes input type for the method
     * @return method to be run
     * @throws NoSuchMethodException
     * @throws SecurityException
     */
    public static Method getMethodToRunWithClass(Class modelToCheck, String inputMethod, List<Class> paramatertypes)
            throws NoSuchMethodException, SecurityException {
        Method methodToRun = null;
        // getDeclaredMethod only sees methods declared on the exact class, not inherited ones, and
        // argument types must match exactly.
        if (paramatertypes != null && paramatertypes.size() > 0)
            methodToRun = modelToCheck.getDeclaredMethod(inputMethod, paramatertypes.toArray(new Class[paramatertypes.size()]));
        else
            methodToRun = modelToCheck.getDeclaredMethod(inputMethod);
        return methodToRun;
    }

    /**
     * Set controls for a {@link EditText}
     *
     * @param control       edittext
     * @param model         model to fill with data
     * @param bindToModel bind changes to model
     */
    private void setEditText(final EditText control, final JsonSourceObject model, boolean bindToModel) {
        //Set text field
        final View containerCheck = (View) control.getParent().getParent();
        // The grandparent is checked because TextInputLayout wraps its EditText in an inner frame.
        if (containerCheck instanceof TextInputLayout) {
            TextInputLayout inputContainer = (TextInputLayout) containerCheck;
            String hintText = DecodeControlText(control.hashCode(), inputContainer.getHint().toString(), model);
            if (!GuiFunctions.IsNullOrEmptyString(hintText))
                inputContainer.setHint(hintText);
        } else {
            // Without a TextInputLayout, the hint is the template, falling back to the text; once
            // decoded it moves to the hint and the text is cleared so the field value comes from
            // the model.
            String hintText = DecodeControlText(control.hashCode(), control.getHint() != null && !GuiFunctions.IsNullOrEmptyString(control.getHint().toString()) ?
                    control.getHint().toString() : control.getText().toString(), model);
            if (!GuiFunctions.IsNullOrEmptyString(hintText)) {
                control.setHint(hintText);
                control.setText("");
            }
        }
        if (control instanceof gtTextField) {
            gtTextField textField = (gtTextField) control;
            // The error text uses the hash code times ten as its key so it does not overwrite the
            // hint template stored under the plain hash code.
            textField.setErrorText(DecodeControlText(control.hashCode() * 10, textField.getErrorText(), model));
        }

        //Get field
        String fieldName = (String) control.getTag();
        final Field field = model != null ? getField(model, fieldName) : null;

        //get object to work with
        final Object value = model != null ? getValueFromField(model, fieldName) : null;

        if (field != null) { //field matches a real property
            //fill object if available
            ListItem objectToWorkWith;
            final boolean isAutoComplete = (control instanceof GTAutoCompleteTextView);
            if (isAutoComplete) {
                if (field.getType() == ListItem.class) { //process value from listitem
                    objectToWorkWith = (ListItem) value;
                    if (objectToWorkWith == null)
                        objectToWorkWith = new ListItem(0, ""); //set blank listitem
                } else { //process value from another type as a listitem
                    // Non-ListItem fields are wrapped with id 0 so the autocomplete always has a
                    // selectedItem.
                    objectToWorkWith = new ListItem(0, value != null ? value.toString() : null);
                }
                ((GTAutoCompleteTextView) control).selectedItem = objectToWorkWith;
                control.setText(objectToWorkWith.Name);
            } else
                control.setText(value != null ? value.toString() : null);
            if (isAutoComplete) {
                final GTAutoCompleteTextView autoCompleteTextView = (GTAutoCompleteTextView) control;
                //set listener on item selected
                autoCompleteTextView.setOnItemSelectedActionListener(new gtOnItemSelectedListener() {
                    @Override
                    public void onItemSelected(Object listItem, int position) {
                        ListItem newItem = (ListItem) listItem;
                        if (newItem != null) {
                            //assign item
                            autoCompleteTextView.selectedItem = newItem;
                            try {
                                if (field.getType() == ListItem.class) //set listitem to model field
                                    model.setValue(fieldName, newItem);
                                else //set name of item in model field
                                    model.setValue(fieldName, newItem.Name);
                                control.setText(newItem.Name);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                });
                // When free text is not allowed, leaving the field restores the selected item's
                // name, so typed text that was never chosen from the list is discarded.
                if (!autoCompleteTextView.enableFreeText) {
                    //set listener on focus changed
                    autoCompleteTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean hasFocus) {
                            if (!hasFocus) { //set value if not focused
                                String itemValue = "";
                                if (autoCompleteTextView.selectedItem != null)
                                    itemValue = autoCompleteTextView.selectedItem.Name;
                                control.setText(itemValue);
                            }
                        }
                    });
                }
            }

            //add listener to control using model
            control.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable arg0) {
                    // Only edits made while focused reach the model, so the programmatic setText
                    // calls above do not write back.
                    if (control.hasFocus()) {
                        String value = control.getText().toString();
                        Object fieldValue = value;
                        // ListItem fields are updated only by item selection, never by typed text.
                        if (field.getType() != ListItem.class) {
                            try {
                                if (!GuiFunctions.IsNullOrEmptyString(value)) {
                                    // Text is converted to the field's numeric or boolean type;
                                    // unparsable text throws and the model keeps its old value,
                                    // while empty text is stored as the string itself.
                                    if (field.getType() == int.class || field.getType() == Integer.class)
                                        fieldValue = Integer.valueOf(value);
                                    else if (field.getType() == double.class || field.getType() == Double.class)
                                        fieldValue = Double.valueOf(value);
                                    else if (field.getType() == float.class || field.getType() == Float.class)
                                        fieldValue = Float.valueOf(value);
                                    else if (field.getType() == boolean.class || field.getType() == Boolean.class)
                                        fieldValue = Boolean.valueOf(value);
                                }
                                model.setValue((String) control.getTag(), fieldValue);
                            } catch (Exception ex) {
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Set controls for a {@link CheckBox}
     *
     * @param control       checkbox
     * @param model         model to fill with data
     * @param bindToModel bind changes to model
     */
    private void setCheckBox(CheckBox control, final JsonSourceObject model, boolean bindToModel) {
        //Add text to the control
        if (control.getText().length() > 0)
            control.setText(DecodeControlText(control.hashCode(), control.getText().toString(), model));

        //Set value from Model
        try {
            Object value = getValueFromField(model, (String) control.getTag());
            // A non-Boolean value throws ClassCastException, which leaves the box unchanged and
            // skips attaching the listener.
            control.setChecked(value != null ? (Boolean) value : false);
            if(bindToModel){
                control.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        try {
                            model.setValue((String) control.getTag(), control.isChecked());
                        } catch (Exception ex) {}
                    }
                });
            }
        } catch (Exception ex) { }
    }

    /**
     * Set controls for a {@link Switch}
     *
     * @param control       Switch
     * @param model         model to fill with data
     * @param bindToModel bind changes to model
     */
    private void setSwitch(Switch control, final JsonSourceObject model, boolean bindToModel) {
        //Add text to the control
        if (control.getText().length() > 0)
            control.setText(DecodeControlText(control.hashCode(), control.getText().toString(), model));

        //Set value from Model
        try {
            Object value = getValueFromField(model, (String) control.getTag());
            control.setChecked(value != null ? (Boolean) value : false);
            if(bindToModel){
                control.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        try {
                            model.setValue((String) control.getTag(), control.isChecked());
                        } catch (Exception ex) {}
                    }
                });
            }
        } catch (Exception ex) { }
    }

    /**
     * Set controls for a {@link ImageView}
     *
     * @param control       imageview
     * @param model         model to fill with data
     */
    private void setImageView(ImageView control, JsonSourceObject model) {
        try {
            Field imageField = model.getClass().getField((String) control.getTag());
            String imageUrl = (String) imageField.get(model);
            // Values containing a dot are treated as file names under the server's Images path;
            // anything else, including null, goes through the profile image URL with a default
            // placeholder.
            if(imageUrl != null && imageUrl.contains("."))
                Picasso.with(Globals.appContext).load("https://" + Globals.appContext.getString(R.string.base_url) + "/Images/" + imageUrl).into(control);
            else
                Picasso.with(Globals.appContext).load(GuiFunctions.GetProfileImageUrl(imageUrl)).placeholder(R.drawable.default_profile_image).into(control);
        } catch (Exception ex) {
        }

    }
}
