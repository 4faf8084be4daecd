/*
 * Lists the device's accounts of type "com.google" through AccountManager and returns the first
 * account's name, which is its email, or null when there is none.
 */
package com.ralriro.ralriro.Utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class DeviceAccountFetcher  {

    public static Account[] getAccountsFromDevice(Context context)
    { return AccountManager.get(context).getAccountsByType("com.google"); }

    public static String getDeviceAccountEmail()
    {
        if(getAccountsFromDevice(Globals.appContext).length > 0)
            return getAccountsFromDevice(Globals.appContext)[0].name;
        return null;
    }

}
