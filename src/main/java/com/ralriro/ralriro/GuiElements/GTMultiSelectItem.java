/*
 * A removable row showing one selected record: a label built from chosen fields of a
 * JsonSourceObject, next to an "X" text that acts as a remove button. set stores the record and
 * index, reads each field through getValueFromModel, and fills a {{...v[n]...}} template. When no
 * template is given, set builds a comma-separated one. Tapping the X passes the stored record and
 * index to the registered listener; nothing happens if none is set.
 */
package com.ralriro.ralriro.GuiElements;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralriro.ralriro.Listeners.gtOnItemSelectedListener;
import com.ralriro.ralriro.Models.DynamicUIModel;
import com.ralriro.ralriro.Models.JsonSourceObject;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Utils.GuiFunctions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GTMultiSelectItem extends LinearLayout implements View.OnClickListener {
    WeakReference<Context> context;
    TextView lblTitle;
    TextView btRemove;
    JsonSourceObject model;
    /**
     * Position reported together with the record on remove; assigned by set.
     */
    public int itemIndex;
    gtOnItemSelectedListener onItemSelectedListener;

    public GTMultiSelectItem(Context context) {
        super(context);
        this.setOrientation(HORIZONTAL);
        this.context = new WeakReference<>(context);
        lblTitle = new TextView(context);
        btRemove = new TextView(context);
        btRemove.setText("X");
        // Light grey rounded background: black at alpha 16 of 255, with 5 dp corners.
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.argb(16, 0, 0, 0));
        gd.setCornerRadius(GuiFunctions.getDP(5));
        this.setBackground(gd);
        LinearLayout.LayoutParams lpParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lpParams.leftMargin = 0;
        lpParams.rightMargin = 0;
        lpParams.topMargin = GuiFunctions.getDP(2);
        lpParams.bottomMargin = GuiFunctions.getDP(2);
        this.setLayoutParams(lpParams);
        this.setId(R.id.container);
        lblTitle.setId(R.id.acSchool);
        btRemove.setId(R.id.btRemove);
        this.addView(lblTitle);
        this.addView(btRemove);
        lpParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
        lpParams.gravity = Gravity.LEFT;
        lpParams.leftMargin = GuiFunctions.getDP(4);
        lpParams.topMargin = GuiFunctions.getDP(0);
        lpParams.rightMargin = GuiFunctions.getDP(0);
        lpParams.bottomMargin = GuiFunctions.getDP(0);
        lblTitle.setLayoutParams(lpParams);
        lblTitle.setTextColor(Color.BLACK);
        lpParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
        lpParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        lpParams.width = GuiFunctions.getDP(32);
        lpParams.leftMargin = GuiFunctions.getDP(4);
        lpParams.topMargin = GuiFunctions.getDP(8);
        lpParams.rightMargin = GuiFunctions.getDP(8);
        lpParams.bottomMargin = GuiFunctions.getDP(8);
        btRemove.setLayoutParams(lpParams);
        btRemove.setBackgroundColor(Color.TRANSPARENT);
        btRemove.setTextColor(Color.GRAY);
        lblTitle.setGravity(Gravity.CENTER_VERTICAL);
        // Multi-line so long labels wrap instead of being cut off.
        lblTitle.setSingleLine(false);
        btRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemSelectedListener != null)
                    onItemSelectedListener.onItemSelected(model, itemIndex);
            }
        });
    }

    public void setOnItemSelectedListener(gtOnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    /**
     * valueLayout may be null; then each model's value is joined in order, so two models give the
     * template "{{v[0]}}, {{v[1]}}".
     */
    public void set(JsonSourceObject m, ArrayList<DynamicUIModel> models, String valueLayout, int itemIndex) {
        this.model = m;
        boolean simpleLayout = (valueLayout == null);
        valueLayout = (valueLayout == null) ? "" : valueLayout;
        this.itemIndex = itemIndex;
        ArrayList<String> vals = new ArrayList<>();
        for (DynamicUIModel dui : models) {
            vals.add(getValueFromModel(dui.modelField, dui));
            valueLayout = (simpleLayout ? valueLayout + (GuiFunctions.IsNullOrEmptyString(valueLayout) ? "" : ", ") + "{{v[" + Integer.toString(vals.size() - 1) + "]}}" : valueLayout);
        }

        // Group 1 is the text before v[n], group 3 is the index n, and group 4 is the text after,
        // all inside one pair of double braces; matching is case-insensitive, so V[0] also works.
        Pattern pVar = Pattern.compile("\\{\\{(.*?)(v\\[(\\d+)\\])(.*?)\\}\\}", Pattern.CASE_INSENSITIVE);
        Matcher m2 = pVar.matcher(valueLayout);
        StringBuffer sb = new StringBuffer();

        boolean firstReplace = true;
        while (m2.find()) {
            String val = "";
            String key = m2.group(3).trim();
            // Only parseInt can throw here, for an index too large for an int; that placeholder
            // then becomes empty and firstReplace stays true.
            try {
                // A lowercase v lowercases the inserted piece, except in the first placeholder:
                // "{{v[0]}} in {{v[1]}}" with "Math" and "Berlin" gives "Math in berlin".
                boolean isLowerCase = !firstReplace && Character.isLowerCase(m2.group(2).charAt(0));
                int vKey = Integer.parseInt(key);
                // A missing or empty value drops the whole placeholder, surrounding text included:
                // "{{ (v[1])}}" becomes " (Paris)" when v[1] is "Paris", and nothing when it is
                // empty or out of range.
                val = (vKey < vals.size() && !GuiFunctions.IsNullOrEmptyString(vals.get(vKey))) ? m2.group(1) + vals.get(vKey) + m2.group(4) : "";
                val = isLowerCase ? val.toLowerCase() : val;
                firstReplace = false;
            } catch (Exception ex) {
                val = "";
            }
            try {
                // The value is quoted, so a '$' or '\' in it is kept as text.
                m2.appendReplacement(sb, Matcher.quoteReplacement(val));
            } catch (Exception ex) {

            }
        }
        // Text outside the placeholders is copied unchanged.
        m2.appendTail(sb);

        String capitalizedValue = sb.toString();
        // Only the first character is upper-cased; a one-character result is left as is.
        if(capitalizedValue.length() > 1) capitalizedValue = capitalizedValue.substring(0, 1).toUpperCase() + capitalizedValue.substring(1);
        lblTitle.setText(capitalizedValue);
    }

    /**
     * Returns null when the model has no value for key. Booleans become dui.onText or dui.offText,
     * falling back to "true" or "false" when that text is null; other values use toString.
     */
    public String getValueFromModel(String key, DynamicUIModel dui) {
        String val = null;
        Object value = this.model.getValue(key);
        if (value != null) {
            val = (value instanceof Boolean) ? ((Boolean) value).booleanValue() ? ((dui.onText != null) ? dui.onText : Boolean.toString((Boolean) value)) : ((dui.offText != null) ? dui.offText : Boolean.toString((Boolean) value)) : value.toString();
        }
        return val;
    }

    @Override
    public void onClick(View view) {
        // Reports the same record and index as the remove button's own listener when called with
        // btRemove.
        if (view == btRemove) {
            if (onItemSelectedListener != null) onItemSelectedListener.onItemSelected(model, itemIndex);
        }
    }
}
