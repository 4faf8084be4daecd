package com.ralriro.ralriro.Utils;

import java.lang.reflect.Field;

public class ResourceFunctions {

    /**
     * Returns -1 when the field is missing or cannot be read, so callers must check before using
     * the value as a resource id.
     */
    public static int getResId(String variableName, Class<?> c) {
        try {
            Field idField = c.getDeclaredField(variableName);
            // Resource ids are static fields, so the instance argument is ignored
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
