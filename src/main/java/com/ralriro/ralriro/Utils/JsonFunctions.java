/*
 * Serializes objects to a JSON string by hand, through reflection on their public fields.
 * Stringify dispatches on the runtime class: arrays, ArrayList and GTList become bracketed lists,
 * String and Integer are written directly, and anything else becomes an object built from its
 * public fields. The private overloads handle the list cases and call back into the public method
 * for each item.
 */
package com.ralriro.ralriro.Utils;

import com.ralriro.ralriro.Base.GTList;
import com.ralriro.ralriro.Models.GTDateTime;
import com.ralriro.ralriro.Models.JsonSourceObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.regex.Matcher;

import org.joda.time.DateTime;

public class JsonFunctions {
    public static String Stringify(Object object) {
        // A null at the top gives Java null, while a null field value is written as the text null.
        if (object == null) return null;

        String result = "";

        Class<?> type = object.getClass();
        if (type.isArray()) {
            result = Stringify((Object[]) object);
        } else if(type == ArrayList.class) {
            result = Stringify((ArrayList) object);
        } else if(type == GTList.class) {
            result = Stringify((GTList) object);
        } else if(type == String.class) {
            // Double quotes are escaped with a backslash, so a"b becomes "a\"b".
            result = "\"" + ((String) object).replaceAll("\"", Matcher.quoteReplacement("\\\"")) + "\"";
        } else if (type == Integer.class) {
            result = object.toString();
        } else {
            // getFields lists public fields, inherited ones included; public String name = "x"
            // with int n = 3 gives {"name":"x","n":3}.
            for (Field field : object.getClass().getFields()) {
                String fieldName = "";
                try {
                    fieldName = field.getName();
                    type = field.getType();
                    // These two names are left out of the output.
                    if (fieldName.equalsIgnoreCase("$change") || fieldName.equalsIgnoreCase("serialVersionUID")) continue;
                    Object fieldValue = field.get(object);

                    // The key is only appended together with its value, so a failing field is skipped entirely
                    String prefix = (result.length() != 0 ? "," : "") + "\"" + fieldName + "\":";
                    // Dates are written through toString inside quotes; a null value skips this
                    // branch and is appended as null.
                    if ((type == String.class || type == DateTime.class || type == GTDateTime.class) && fieldValue != null) {
                        fieldValue = "\"" + fieldValue.toString().replaceAll("\"", Matcher.quoteReplacement("\\\"")) + "\"";
                    } else if (type == ArrayList.class || type == GTList.class || type.isArray()) {
                        fieldValue = Stringify(fieldValue);
                    } else if (type.getSuperclass() == JsonSourceObject.class) {
                        fieldValue = Stringify(fieldValue);
                    }
                    result += prefix + fieldValue;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            result = "{" + result + "}";
        }
        return result;
    }

    private static String Stringify(Object[] objects) {
        String result = "";
        // A comma goes before every item but the first; empty input gives "[]".
        for (Object item : objects) result += (result.length() > 0 ? "," : "") + Stringify(item);
        return "[" + result + "]";
    }

    private static String Stringify(GTList list) {
        String result = "";
        for (Object item : list) result += (result.length() > 0 ? "," : "") + Stringify(item);
        return "[" + result + "]";
    }

    private static String Stringify(ArrayList list) {
        String result = "";
        for (Object item : list) result += (result.length() > 0 ? "," : "") + Stringify(item);
        return "[" + result + "]";
    }
}
