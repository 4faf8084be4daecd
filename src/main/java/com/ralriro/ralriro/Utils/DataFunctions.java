/*
 * Wraps one SharedPreferences file named "RalriRoData" with typed save and read helpers, and reads
 * the bundled start_data raw resource into a string. Every save opens its own editor and commits a
 * single value. Every read falls back to a fixed default when the key is absent.
 */
package com.ralriro.ralriro.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.ralriro.ralriro.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DataFunctions {
	/**
	 * Opened when the class is first loaded, so Globals.appContext must be set before any method
	 * here is called.
	 */
	static SharedPreferences sp = Globals.appContext.getSharedPreferences("RalriRoData", Context.MODE_APPEND);
	
	private static Editor getEditor(){ return sp.edit();  }
	
	public static void saveData(String key, String value)
	{
		Editor e = getEditor();
		e.putString(key, value);
		// commit writes synchronously before returning; its success result is ignored.
		e.commit();
	}
	public static void saveData(String key, int value)
	{
		Editor e = getEditor();
		e.putInt(key, value);
		e.commit();
	}
	public static void saveData(String key, boolean value)
	{
		Editor e = getEditor();
		e.putBoolean(key, value);
		e.commit();
	}
    public static void saveData(String key, float value)
    {
        Editor e = getEditor();
        e.putFloat(key, value);
        e.commit();
    }
	public static void saveData(String key, long value)
	{
		Editor e = getEditor();
		e.putLong(key, value);
		e.commit();
	}
	
	public static String getString(String key)
	{
		// Returns null for a missing key, while the numeric getters return 0 and getBoolean
		// returns false.
		return sp.getString(key, null);
	}
	public static int getInt(String key)
	{
        try {
            return sp.getInt(key, 0);
        } catch (ClassCastException e) //Hack for keys that were stored as strings.
        {
            String s = getString(key);
            try
            {
               // For example a stored "42" yields 42; a non-numeric or missing string yields 0.
               return Integer.parseInt(s);
            } catch (NumberFormatException nfe)
            {
                return 0;
            }
        }
	}
	public static boolean getBoolean(String key)
	{
		return sp.getBoolean(key, false);
	}
	public static long getLong(String key)
	{
		return sp.getLong(key, 0);
	}
    public static float getFloat(String key)
    {
        return sp.getFloat(key, 0);
    }

    public static String readStartDataFromRaw()
    {
        StringBuilder b = new StringBuilder();
        try{
            InputStream inputStream = Globals.appContext.getResources().openRawResource(R.raw.start_data);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line = "";
            // Lines are appended without separators, so line breaks in the resource are lost.
            while(line != null)
            {
                line = reader.readLine();
                if(line != null)
                    b.append(line);
            }
            reader.close();
            inputStream.close();
        } catch (Exception e) { b= new StringBuilder(); e.printStackTrace(); }
        return b.toString();
    }
}
