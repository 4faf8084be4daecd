/*
 * Shows the splash screen, records where the app was opened from (a notification extra, a
 * redirectTo extra, or the launching URI) into Globals.intentData, then polls until the current
 * user and GUI labels are loaded. If neither a user id nor an e-mail address is known, and not in
 * debug mode, it asks the user to pick a Google account and stores that name as the e-mail
 * address. Each branch of the check, and every account-picker result, ends in start(), which hands
 * intentData to GuiFunctions.PerformUserIntentData and finishes the activity.
 */
package com.ralriro.ralriro.activities;

import android.accounts.AccountManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.google.android.gms.common.AccountPicker;
import com.google.firebase.messaging.RemoteMessage;
import com.ralriro.ralriro.Base.BaseActivity;
import com.ralriro.ralriro.Managers.CurrentUserManager;
import com.ralriro.ralriro.Models.IntentDataModel;
import com.ralriro.ralriro.Notifications.notificationsMessagingService;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Server.MessagesWrapper;
import com.ralriro.ralriro.Utils.Globals;
import com.ralriro.ralriro.Utils.GuiFunctions;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SplashActivity extends BaseActivity
{
    /**
     * Matches the account picker's result in onActivityResult to the request made by
     * statusChecker.
     */
    private static final int REQUEST_CODE_EMAIL = 120;

    Handler handler = new Handler();
    // Polls until the user and GUI labels are loaded, then asks for an account e-mail if none is known
    Runnable statusChecker = new Runnable()
    {
            @Override
            public void run()
        {
            int userID = CurrentUserManager.getInstance().getUserId();
            boolean hasUserID = CurrentUserManager.getInstance().hasUserId();

            // A negative user id counts as not loaded yet; reposting with a 100 ms delay keeps
            // polling with no limit until the id and a non-empty label set are both present.
            if(userID < 0 || GuiFunctions.GuiLabels == null || GuiFunctions.GuiLabels.size() == 0)
            {
                handler.postDelayed(statusChecker, 100);
                return;
            }

            String email = CurrentUserManager.getInstance().getEmailAddress();
            // A known user id or a stored e-mail address makes the account picker unnecessary.
            if(hasUserID || !GuiFunctions.IsNullOrEmptyString(email))
            {
                start();
            }else
            {
                try
                {
                    if (!Globals.debugMode)
                    {
                        Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google", "com.google.android.legacyimap"}, false, null, null, null, null);
                        startActivityForResult(intent, REQUEST_CODE_EMAIL);
                    }
                    else
                    {
                        start();
                    }

                }catch (ActivityNotFoundException e) // Account picker not available
                {
                    // Without a picker the app continues with no e-mail address.
                    start();
                }
            }
        }
    };

    public String getCertificateFingerprint() throws PackageManager.NameNotFoundException {
        Signature[] signatures = Globals.appContext.getPackageManager()
                .getPackageInfo(Globals.appContext.getPackageName(), PackageManager.GET_SIGNATURES)
                .signatures;

        // Only the first signing certificate is hashed.
        return computeFingerPrint(signatures[0].toByteArray());
    }

    public String computeFingerPrint(byte[] signature)
    {
        StringBuilder res = new StringBuilder();
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.update(signature);
            byte[] digest = md.digest();

            for (byte b:digest) {

                // Masking with 0xFF turns the signed byte into 0..255 before formatting, so a byte
                // of -1 becomes 255 and is written as "ff".
                res.append(Integer.toString(b & 0xFF, 16));
            }

            return res.toString().toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Reached only when the SHA1 digest is unavailable.
        return null;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Globals.reportTimezone();
        super.onCreate(savedInstanceState);

        Globals.logLocation(this, "Splash");

        // Check for notifications
        Intent intent = getIntent();
        if(intent.hasExtra("notification"))
        {
            Object o =  intent.getExtras().get("notification");
            notificationsMessagingService.logMessage((RemoteMessage)o, "OpenApp");
        }

        // A redirectTo extra takes precedence over the intent's data URI; intentData is replaced
        // on every launch, so a value from an earlier launch is not reused.
        if(intent.hasExtra("redirectTo"))
        {
            String redirectTo = intent.getStringExtra("redirectTo");
            Globals.intentData = new IntentDataModel(redirectTo);
        }else
        {
            Globals.intentData = new IntentDataModel(intent.getDataString());
        }

        if(Globals.intentData != null && !GuiFunctions.IsNullOrEmptyString(Globals.intentData.url))
        {
            String url = Globals.intentData.url;
            String appUrl = url.replaceAll("http.*?:", "android:");

            Globals.logLocation(this, appUrl);
        }

        setContentView(R.layout.splash);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);
        // The first status check runs after one second; later ones repost themselves.
        handler.postDelayed(statusChecker, 1000);
    }

    @Override
    public void onBackPressed()
    {
        // Back is disabled on the splash screen
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // On cancel or any other result no e-mail address is stored, but the app still proceeds.
        if (requestCode == REQUEST_CODE_EMAIL && resultCode == RESULT_OK)
        {
            String emailAddress = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            CurrentUserManager.getInstance().setEmailAddress(emailAddress);
        }
        start();
    }

    void start()
    {
        // A pending notification replaces intentData with its redirect and is cleared before being
        // acted on, so it is logged and followed only once.
        if(Globals.notificationModel != null)
        {
            MessagesWrapper.logNotification(Globals.notificationModel.notificationID);
            Globals.intentData = new IntentDataModel(Globals.notificationModel.redirectTo);

            Globals.notificationModel = null;
            GuiFunctions.PerformUserIntentData(this);
        }else
        {
            GuiFunctions.PerformUserIntentData(this);
        }
        // Finishing removes the splash screen so it is not returned to.
        finish();
    }



    @Override
    protected void onDestroy() {
        // Removing pending callbacks stops a queued poll from calling start() or opening the
        // picker after the activity is gone.
        handler.removeCallbacks(statusChecker);
        statusChecker = null;
        handler = null;

        super.onDestroy();


    }

}
