/*
 * Static helpers for the app's screens: localized text, toasts, snackbars and dialogs, formatting
 * of times, dates, prices and strings, URL parsing, view teardown, and a few server-backed flows
 * for email sign-up, opening screens from launch intent data and booking a coach. Localized text
 * lives in the shared GuiLabels map and currentLanguage. LoadLabels or setGuiLabels must fill the
 * map before GetLabel can return real text. Until then GetLabel returns the bracketed id.
 * Messages, snackbars and menu titles written as "[Id]" are resolved through GetLabel. Server work
 * goes through Bolts tasks with onSuccess continuations, so a failed task skips its continuation
 * and nothing else is done here.
 */
package com.ralriro.ralriro.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.VideoView;

import bolts.Continuation;
import bolts.Task;

import com.facebook.FacebookSdk;
import com.ralriro.ralriro.Account.ResetPasswordActivity;
import com.ralriro.ralriro.Base.BaseActivity;
import com.ralriro.ralriro.Base.GTDialogFragment;
import com.ralriro.ralriro.Base.GTFragment;
import com.ralriro.ralriro.FlowApplicant.CoachServiceList;
import com.ralriro.ralriro.FlowCoach.CoachFlowActivity;
import com.ralriro.ralriro.FlowCommon.SetTimeForMeeting;
import com.ralriro.ralriro.Listeners.gtOnFragmentRequestListener;
import com.ralriro.ralriro.Listeners.gtOnGenericClickListener;
import com.ralriro.ralriro.Listeners.gtOnServerResponseListener;
import com.ralriro.ralriro.Managers.CurrentUserManager;
import com.ralriro.ralriro.Models.ApplicantModel;
import com.ralriro.ralriro.Models.Country;
import com.ralriro.ralriro.Models.Education;
import com.ralriro.ralriro.Models.GTDateTime;
import com.ralriro.ralriro.Models.GTEnumerators;
import com.ralriro.ralriro.Models.GuiLabel;
import com.ralriro.ralriro.Models.OrderModel;
import com.ralriro.ralriro.Models.UserDataModel;
import com.ralriro.ralriro.NewPredictorFlow.EmailForm;
import com.ralriro.ralriro.NewPredictorFlow.PredictorFlow;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Server.AccountWrapper;
import com.ralriro.ralriro.Server.GuiFunctionsWrapper;
import com.ralriro.ralriro.Server.UserProfileWrapper;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.ralriro.ralriro.Utils.Globals.FacebookApiKey;
import static com.ralriro.ralriro.Utils.Globals.appContext;
import static com.ralriro.ralriro.Utils.Globals.fixPrice;
import static com.ralriro.ralriro.Utils.Globals.intentData;
import static com.ralriro.ralriro.Utils.Globals.is24Hours;
import static com.ralriro.ralriro.Utils.Globals.saveUTMData;
import static java.lang.Math.max;

public class GuiFunctions {
    /**
     * Label cache keyed by trimmed, lower-cased label key. setGuiLabels adds or overwrites entries
     * and never clears the map. GetLabel reads entries and flips their Used flag.
     */
    public static Map<String, GuiLabel> GuiLabels = new HashMap<>();
    // defaults
    public static boolean guiLabelsInitiated = false;
    /**
     * Chooses which translation GetLabel returns. It is set by setGuiLanguage.
     */
    public static GTEnumerators.Languages currentLanguage = GTEnumerators.Languages.English;

    /**
     * Updates the in-memory language, persists its ordinal under "selectedLanguage" and passes it
     * to the server wrapper. Labels already in GuiLabels are not reloaded here.
     */
    public static void setGuiLanguage(GTEnumerators.Languages newLanguage) {
        currentLanguage = newLanguage;
        DataFunctions.saveData("selectedLanguage", newLanguage.ordinal());
        GuiFunctionsWrapper.setGuiLanguage(newLanguage);
    }

    /**
     * Whitespace-only text counts as empty, so "  " returns true.
     */
    public static boolean IsNullOrEmptyString(String value) {
        return value == null || TextUtils.isEmpty(value.trim());
    }

    /**
     * Shows a toast message
     */
    public static void ShowMessage(String aMessage) {
        ShowMessage(aMessage, false);
    }

    /**
     * Shows a toast message, resolving "[label]" messages through the GUI labels
     */
    public static void ShowMessage(String aMessage, boolean longVersion) {
        if (!IsNullOrEmptyString(aMessage)) {
            if (aMessage.startsWith("["))
                aMessage = GetLabel(aMessage.substring(1, aMessage.length() - 1));

            Toast.makeText(appContext,
                    aMessage,
                    longVersion ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Resolves the hosting activity of a BaseActivity, GTFragment or GTDialogFragment. The host is
     * cast to BaseActivity, so it must be one. Any other object, or null, gives null.
     */
    public static Activity getActivity(Object fragment) {
        if (fragment != null)
            if (fragment instanceof BaseActivity)
                return (BaseActivity) fragment;
            else if (fragment instanceof GTFragment)
                return (BaseActivity) ((GTFragment) fragment).getActivity();
            else if (fragment instanceof GTDialogFragment)
                return (BaseActivity) ((GTDialogFragment) fragment).getActivity();
        return null;
    }

    public static void showSnackbar(View view, String message) {
        showSnackbar(view, message, false);
    }

    public static ProgressDialog showProgressDialog(Context context) {
        return showProgressDialog(context, null);
    }

    /**
     * Shows the dialog at once and returns it, and the caller must dismiss it. A null or blank
     * message falls back to the "PleaseWait" label.
     */
    public static ProgressDialog showProgressDialog(Context context, String message) {
        ProgressDialog pDialog = new ProgressDialog(context, R.style.roundCorners);
        pDialog.setMessage(IsNullOrEmptyString(message) ? GetLabel("PleaseWait") : message);

        pDialog.setProgressStyle(android.R.attr.progressBarStyleSmallInverse);

        pDialog.show();
        return pDialog;
    }

    /**
     * Unlike ShowMessage, this does not check for null: the message must be non-null because
     * startsWith is called on it. A leading "[" is resolved through GetLabel the same way.
     */
    public static void showSnackbar(View view, String message, boolean longVersion) {
        String msg = message.startsWith("[") ? GetLabel(message.substring(1, message.length() - 1)) : message;
        Snackbar.make(view, msg, longVersion
                ? Snackbar.LENGTH_LONG
                : Snackbar.LENGTH_SHORT).setAction("Action", null).show();
    }

    /**
     * The only button is a neutral one labelled through GetLabel("Close"), and it just dismisses
     * the dialog.
     */
    public static void ShowMessageInPopup(String aTitle, String message, Activity activity) {
        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setTitle(aTitle);
        alertDialog.setMessage(message);

        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, GetLabel("Close"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    private static void PlayVideo(final VideoView videoView, int videoId) {
        PlayVideo(videoView, videoId, false);
    }

    /**
     * The video comes from an app resource, so the URI is built from the package name and the
     * resource id. When loop is set, the completion listener restarts playback each time it ends.
     */
    private static void PlayVideo(final VideoView videoView, int videoId, boolean loop) {
        videoView.setZOrderMediaOverlay(true);
        videoView.setZOrderOnTop(true);
        videoView.setVideoURI(Uri.parse("android.resource://" + appContext.getPackageName() + "/" + videoId));

        if (loop)
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    videoView.start();
                }
            });
        videoView.start();
    }

    /**
     * Returns the text before the first space, so "Ann Lee" gives "Ann". Null, or a name without a
     * space, is returned unchanged.
     */
    public static String GetFirstName(String fullName) {
        return fullName != null && fullName.indexOf(" ") > -1 ? fullName.substring(0, fullName.indexOf(" ")) : fullName;
    }

    /**
     * Each array entry becomes a Country whose Name is the full string. Its image name is derived
     * separately below.
     */
    public static ArrayList<Country> GetHomeCountries(JSONArray countriesArray) {
        ArrayList<Country> homeCountries = new ArrayList<>();

        try {
            for (int i = 0; i < countriesArray.length(); i++) {
                String aCountry = countriesArray.get(i).toString();
                Country tmpCountry = new Country();
                tmpCountry.Name = aCountry;

                // format title
                if (aCountry.toLowerCase().indexOf("of") > -1)
                    aCountry = aCountry.substring(aCountry.toLowerCase().indexOf("of") + 3);
                tmpCountry.setImageName(aCountry.replace("The ", ""));
                homeCountries.add(tmpCountry);
            }
        } catch (JSONException ex) {
        }
        return homeCountries;
    }

    /**
     * Groups the schools by country into one Country per distinct country. Each Country's Title
     * has one line per school: degree, "In" label, field, "From" label, school and country.
     */
    public static ArrayList<Country> GetEducationCountries(ArrayList<Education> schools, ArrayList<String> schoolAttended) {
        // get unique countries of school attended.
        ArrayList<Country> educationCountries = new ArrayList<>();
        if (schools != null && schools.size() > 0) {

            // Sorts the caller's list in place by endDate ascending. Entries with a null endDate
            // on the left side are ordered first.
            Collections.sort(schools, new Comparator<Education>() {
                @Override
                public int compare(Education lhs, Education rhs) {
                    if (lhs.endDate == null)
                        return -1;
                    else if (rhs.endDate == null)
                        return 1;
                    else
                        return lhs.endDate.compareTo(rhs.endDate);
                }
            });

            for (int i = 0; i < schools.size(); i++) {
                Education anEducation = schools.get(i);
                String eduTitle = anEducation.degree + " " + GetLabel("In") + " " + anEducation.field +
                        " " + GetLabel("From") + " " + anEducation.school + ", " + anEducation.country;
                Boolean exists = false;

                // j is declared outside the loop because the loop increments it once more after
                // the match. That is why the matching country is read at j - 1.
                int j = 0;
                for (; !exists && j < educationCountries.size(); j++)
                    exists = educationCountries.get(j).Name.equals(anEducation.country);

                // if a country exists
                if (exists) {
                    Country tmpCountry = educationCountries.get(j - 1);
                    if (tmpCountry != null) {
                        // A newline is added only when the country already has a title, so that
                        // titles are separated but the first has no leading newline.
                        tmpCountry.Title += (educationCountries.get(j - 1).Title.length() > 0 ? "\n" : "") + eduTitle;
                    }
                } else {
                    Country tmpCountry = new Country();
                    tmpCountry.Name = anEducation.country;
                    tmpCountry.setImageName(tmpCountry.Name);
                    // A country whose derived image name is blank is never added. Later schools in
                    // that country are therefore treated as new each time and are dropped the same
                    // way.
                    tmpCountry.Title = IsNullOrEmptyString(tmpCountry.getImageName()) ? "" : eduTitle;
                    if (!IsNullOrEmptyString(tmpCountry.getImageName())) {
                        educationCountries.add(tmpCountry);
                    }
                }
            }
        }
        return educationCountries;
    }

    /**
     * The id is lower-cased and trimmed, and inner spaces are removed, so "Please Wait" looks up
     * "pleasewait". A missing key returns that normalized id in brackets, for example
     * "[pleasewait]". id must be non-null.
     */
    public static String GetLabel(String id) {
        String labelId = id.toLowerCase().trim();
        if (labelId.contains(" ")) labelId = labelId.replace(" ", "");
        String label = "";

        if (GuiLabels.containsKey(labelId)) {
            GuiLabel selectedLabel = GuiLabels.get(labelId.toLowerCase());

            switch (currentLanguage) {
                case English:
                    label = selectedLabel.English;
                    break;
                case French:
                    label = selectedLabel.French;
                    break;
                case Portuguese:
                    label = selectedLabel.Portuguese;
                    break;
                default:
                    label = selectedLabel.English;
                    break;
            }

            // An empty translation for the current language falls back to English.
            if (IsNullOrEmptyString(label))
                label = selectedLabel.English;

            // The first lookup of each label reports its use to the server and marks it Used.
            // Later lookups of the same cached entry skip the report.
            if (selectedLabel.Used == false) {
                GuiFunctionsWrapper.updateUseOfGuiLabel(labelId);
                selectedLabel.Used = true;
                GuiLabels.put(labelId, selectedLabel);
            }
        } else {
            label = "[" + labelId + "]";
        }
        return label;
    }

    /**
     * Walks the menu recursively. Leaf item titles have their "[Id]" tokens replaced through
     * setTextByLabels. The sign-out item and the navMyRalriRo item are shown only when the current
     * user has an id.
     */
    public static void setMenuLabels(Menu navigationMenu) {
        for (int i = 0; i < navigationMenu.size(); i++) {
            MenuItem menuItem = navigationMenu.getItem(i);
            if (menuItem.hasSubMenu())
                setMenuLabels(menuItem.getSubMenu());
            else {
                String tmp = menuItem.getTitle().toString();
                tmp = setTextByLabels(tmp);
                menuItem.setTitle(tmp);
            }
            // hide options
            boolean isLoggedIn = CurrentUserManager.getInstance().hasUserId();
            switch (menuItem.getItemId()) {
                case R.id.navSignOut:
                    menuItem.setVisible(isLoggedIn);
                    break;
                case R.id.navMyRalriRo:
                    menuItem.setVisible(isLoggedIn);
                    break;
            }
        }
    }

    /**
     * Text at or under limit is returned as is, and null becomes "". Longer text is cut at
     * max(last space before limit, limit) and "..." is appended. For example "hello world foo"
     * with limit 8 gives max(5, 8) = 8 and returns "hello wo...".
     */
    public static String LimitString(String text, int limit) {
        String limitedHTML = text == null ? "" : text;

        if (limitedHTML.length() <= limit) {
            return limitedHTML;
        }

        int lastIndex = max(limitedHTML.substring(0, limit).lastIndexOf(" "), limit);
        // Only reached when limit is 0 (a negative limit throws in substring above). In that case
        // the full text is kept and "..." is appended.
        if (lastIndex <= 0) lastIndex = limitedHTML.length();

        limitedHTML = limitedHTML.substring(0, lastIndex) + "...";

        return limitedHTML;
    }

    public static String GetString(String encoded) {
        return encoded.replace("<br/>", "\n");
    }

    /**
     * Base64.decode throws IllegalArgumentException on malformed input. BitmapFactory returns null
     * when the bytes are not a decodable image.
     */
    public static Bitmap GetBitmapFromBase64(String base64String) {
        byte[] decodedImage = Base64.decode(base64String, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedImage, 0, decodedImage.length);
    }

    /**
     * Formats seconds as H:MM:SS with unpadded hours. For example 3725 gives 1 hour, 2 minutes and
     * 5 seconds, printed as "1:02:05".
     */
    public static String getTimeString(int durationInSeconds) {
        int hours = (int) Math.floor((double) durationInSeconds / (60 * 60));
        int mins = (int) Math.floor((double) (durationInSeconds % 3600) / 60);
        int secs = durationInSeconds % 60;

        // Negative durations have their hours and minutes clamped to 0, and seconds keep their
        // sign. For example -5 gives hours -1 and mins -1, which are clamped, and secs -5, printed
        // as "0:00:-05".
        String hourText = Integer.toString(hours < 0 ? 0 : hours);
        String minText = Integer.toString(mins < 0 ? 0 : mins);
        if (mins < 10) minText = "0" + minText;
        String secText = Integer.toString(secs);
        if (secs > -10 && secs < 0) secText = "-0" + Integer.toString(Math.abs(secs));
        if (secs >= 0 && secs < 10) secText = "0" + Integer.toString(secs);

        String timeText = hourText + ":" + minText + ":" + secText;

        return timeText;
    }

    /**
     * Runs asynchronously and returns before the labels arrive. Only a successful result reaches
     * setGuiLabels.
     */
    public static void LoadLabels(GTEnumerators.Languages selectedLanguage) {
        Task<JSONArray> task = GuiFunctionsWrapper.LoadLabels(selectedLanguage);
        task.onSuccess(new Continuation<JSONArray, Void>() {
            @Override
            public Void then(Task<JSONArray> task) throws Exception {
                setGuiLabels(task.getResult());
                return null;
            }
        });
    }

    /**
     * Each item needs "Key" and "Value" strings. getString throws on a missing field, which is
     * reported through Globals.reportError before the loop moves on to the next item.
     */
    public static void setGuiLabels(JSONArray labels) {
        if (labels.length() == 0)
            return;
        for (int i = 0; i < labels.length(); i++) {
            try {
                JSONObject labelItem = (JSONObject) labels.get(i);
                GuiLabel aGuiLabel = new GuiLabel();

                String key = labelItem.getString("Key");
                if (key == null || key.length() == 0)
                    continue;

                key = key.trim().toLowerCase();
                if (key.length() != 0) {
                    String value = labelItem.getString("Value");
                    // A Value whose text contains a "LabelName" property is parsed as a JSON
                    // object holding every translation. Any other Value becomes an English-only
                    // label that is not yet marked used.
                    if (value.contains("\"LabelName\":")) { // if we have a label
                        JSONObject aLabel = labelItem.getJSONObject("Value");
                        aGuiLabel = new GuiLabel(aLabel);
                    } else {
                        aGuiLabel.LabelName = key;
                        aGuiLabel.English = value.trim();
                        aGuiLabel.Used = false;
                    }
                    GuiLabels.put(key, aGuiLabel);
                }
            } catch (JSONException e) {
                Globals.reportError(e);
            }
        }
    }

    /**
     * Builds a JSON-style array of trimmed, double-quoted strings. For example {"a", " b"} gives
     * ["a","b"], and null gives "[]". A comma is added before every element except the first,
     * which is detected while ret is still "[".
     */
    public static String StringifyArray(String[] array) {
        String ret = "[";
        if (array != null)
            for (String aStr : array)
                ret += ("[".equals(ret) ? "" : ",") + "\"" + aStr.trim() + "\"";
        return ret + "]";
    }

    /**
     * Anything Double.parseDouble accepts counts as numeric, such as "1e3" or "NaN". Null is
     * caught and returns false.
     */
    public static boolean isNumeric(String str) {
        try {
            Double.parseDouble(str);
            return true;
        } catch (Exception nfe) {
            return false;
        }
    }

    /**
     * Accepts only "1", "0", "true" or "false" after trimming, ignoring case. Null is caught and
     * returns false.
     */
    public static boolean isBoolean(String str) {
        try {
            str = str.toLowerCase().trim();
            return str.equals("1") || str.equals("0") || str.equals("true") || str.equals("false");
        } catch (Exception nfe) {
            return false;
        }
    }

    /**
     * Replaces every "[Id]" token with its label. The text between brackets must be non-empty,
     * because its first character is read.
     */
    public static String setTextByLabels(String tmp) {
        Matcher m = Pattern.compile("(\\[)(.*?)(\\])").matcher(tmp);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            if (m.groupCount() >= 3) {
                String lId = m.group(2).trim();
                boolean firstCharUpper = Character.isUpperCase(lId.charAt(0));
                String lbl = GuiFunctions.GetLabel(lId);
                // A lower-case first letter in the id lower-cases the whole label, so "[close]"
                // and "[Close]" can differ in case.
                lbl = firstCharUpper ? lbl : lbl.toLowerCase();
                // appendReplacement treats "$" as a group reference, so each dollar sign is
                // swapped for its HTML entity first.
                m.appendReplacement(sb, lbl.replaceAll("\\$", "&#36;"));
            }
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * Despite the name, this applies the same dp-to-pixel conversion as getPixels. At a density of
     * 2.0, 16 gives 32.
     */
    public static int getDP(int pixels) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                pixels,
                appContext.getResources().getDisplayMetrics());
    }

    public static int getPixels(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp,
                appContext.getResources().getDisplayMetrics());
    }

    public static String getTimeString(GTDateTime dateTime) {
        return getTimeString(dateTime.getDate());
    }

    /**
     * The 12-hour pattern "hh:mm aa" gives zero-padded hours with an AM/PM marker. The 24-hour
     * pattern uses Joda's "kk", which counts hours 1 to 24, so midnight prints as "24:00".
     */
    public static String getTimeString(DateTime dateTime) {
        String timeFormat = "hh:mm aa";
        if (is24Hours)
            timeFormat = "kk:mm";
        return DateTimeFormat.forPattern(timeFormat).print(dateTime);
    }

    public static String getDateString(GTDateTime dateTime) {
        return getDateString(dateTime.getDate(), false);
    }

    public static String getDateString(GTDateTime dateTime, boolean shortName) {
        return getDateString(dateTime.getDate(), shortName);
    }

    public static String getDateString(DateTime dateTime) {
        return getDateString(dateTime, false);
    }

    /**
     * Prints the weekday name, full or short, followed by the abbreviated month and the two-digit
     * day of month.
     */
    public static String getDateString(DateTime dateTime, boolean shortName) {
        return DateTimeFormat.forPattern((shortName ? "EE" : "EEEE") + ", MMM dd").print(dateTime);
    }

    public static Point getScreenSize() {
        WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * Rebuilds the row from scratch each time: first the home-country flags, then a fixed arrow
     * image, then the education-country flags. Both groups are de-duplicated by country name.
     */
    public static void setCountryImages(UserDataModel user, ViewGroup parent) {
        parent.removeAllViews();

        ArrayList<String> showedCountries = new ArrayList<>();
        if (user != null && user.HomeCountries != null && user.HomeCountries.size() > 0) {
            for (String aCountry : user.HomeCountries) {
                if (!showedCountries.contains(aCountry)) {
                    Country tmpCountry = new Country();
                    tmpCountry.Name = aCountry;
                    tmpCountry.setImageName(aCountry);
                    parent.addView(tmpCountry.CreateCountryImage());
                    showedCountries.add(aCountry);
                }
            }
        }

        // The arrow is always added, even when there are no countries. Its 32 by 32 size and
        // 4-pixel side margins are raw pixels, not dp.
        ImageView imageView = new ImageView(appContext, null, 0, R.style.countryImage);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((ViewGroup.LayoutParams.WRAP_CONTENT), (ViewGroup.LayoutParams.WRAP_CONTENT));
        params.width = 32;
        params.height = 32;
        params.setMargins(4, 0, 4, 0);
        params.weight = 1.0f;
        imageView.setLayoutParams(params);
        imageView.setAdjustViewBounds(true);
        imageView.setImageResource(appContext.getResources()
                .getIdentifier("arrow", "drawable", appContext.getPackageName()));
        parent.addView(imageView);
        // The list is cleared so that a country already shown as a home country still appears in
        // the education group.
        showedCountries.clear();

        if (user != null && user.EducationCountries != null && user.EducationCountries.size() > 0) {
            for (Country aCountry : user.EducationCountries)
                if (!showedCountries.contains(aCountry.Name)) {
                    parent.addView(aCountry.CreateCountryImage());
                    showedCountries.add(aCountry.Name);
                }
        }
    }

    /**
     * Routes the launch intent after saving UTM data. intentData.url must be non-null. School
     * links open in an outside viewer and this activity finishes. Password-reset links pass the
     * page name as the confirmation token. Everything else initializes the Facebook SDK and opens
     * a flow screen.
     */
    public static void PerformUserIntentData(BaseActivity mainActivity) {
        saveUTMData();
        Bundle extras = new Bundle();

        if (intentData.url.contains("/schools")) {
            Uri uri = Uri.parse(intentData.url);
            mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            mainActivity.finish();
        } else if (intentData.url.contains("account/resetpassword")) {
            extras.putString("passwordConfirmationToken", Globals.intentData.getPageName());
            mainActivity.OpenActivity(ResetPasswordActivity.class, extras, true);
        } else {
            com.facebook.FacebookSdk.setApplicationId(FacebookApiKey);
            com.facebook.FacebookSdk.sdkInitialize(mainActivity.getApplicationContext());
            // A "questionnaire" page sends even a non-coach to the coach flow. Only the coach flow
            // gets the "page" extra. PredictorFlow opens without extras.
            boolean isCoach = CurrentUserManager.getInstance().getIsCoach() || "questionnaire".equals(Globals.intentData.getPageName());
            Object page = isCoach ? GTEnumerators.coachPages.MY_RALRIRO : GTEnumerators.applicantPages.MY_RALRIRO;
            extras.putSerializable("page", (Serializable) page);
            if (isCoach)
                mainActivity.OpenActivity(CoachFlowActivity.class, extras, true);
            else
                mainActivity.OpenActivity(PredictorFlow.class);
        }
    }

    /**
     * Paid prices read like "$X / 30 min" with X from fixPrice. A price of 0 or less gives "Free
     * 30 min".
     */
    public static String getPriceString(double price, int duration) {
        String priceText = (price > 0 ? "$" + Double.toString(fixPrice(price)) + " / " : "Free ");
        priceText += duration + " min";
        return priceText;
    }

    /**
     * Null or blank input returns false without running the platform email pattern.
     */
    public static boolean verifyEmailAddress(String emailAddress) {
        if (!IsNullOrEmptyString(emailAddress))
            return android.util.Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches();
        return false;
    }

    /**
     * Returns the word segment after the last "/" that ends the path, so
     * ".../account/resetpassword?x=1" gives "resetpassword". A URL ending in "/" makes the last
     * match empty and returns null. Null, or no match, returns "".
     */
    public static String getPageNameFromUrl(String URL) {
        String name = "";
        if (URL != null) {

            Pattern pattern = Pattern.compile("/(\\w+)?($|\\?|&)", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(URL);
            while (matcher.find()) {
                name = matcher.groupCount() > 1 && matcher.group(1) != null ? matcher.group(1).toLowerCase() : null;
            }
        }
        return name;
    }

    /**
     * Collects key=value pairs that follow "?" or "&". Both keys and values are lower-cased, and a
     * repeated key keeps its last value. For example "?a=1&B=Two" gives a=1 and b=two.
     */
    public static Map<String, String> getQueryStringParameters(String URL) {
        Map<String, String> names = new HashMap<>();
        if (URL != null) {

            Pattern pattern = Pattern.compile("(?<=\\?|&)(\\S+?)\\=(\\S+?)(?=&|$)", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(URL);
            while (matcher.find()) {
                names.put(matcher.group(1).toLowerCase(), matcher.group(2).toLowerCase());
            }
        }
        return names;
    }

    // detaches drawable callbacks and click listeners and removes child views recursively
    public static void clearViews(View view) {
        if (view != null) {
            if (view.getBackground() != null)
                view.getBackground().setCallback(null);
            try {
                if (!(view instanceof Spinner))
                    view.setOnClickListener(null);
            } catch (Exception ex) {
            }

            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View child = ((ViewGroup) view).getChildAt(i);
                    clearViews(child);
                }
                // AdapterView does not support removeAllViews, so its children are dropped with
                // removeAllViewsInLayout instead.
                if (view instanceof AdapterView)
                    ((AdapterView) view).removeAllViewsInLayout();
                else
                    ((ViewGroup) view).removeAllViews();
            }
        }
    }

    /**
     * Nulls every field declared directly on the object's runtime class; inherited fields are not
     * touched. A field that rejects null, such as a primitive, fails on its own and is skipped. A
     * null container is caught and its stack trace printed.
     */
    public static void clearContainer(Object container) {
        try {
            Class<?> cls = container.getClass();
            for (Field field : cls.getDeclaredFields())
                try {
                    field.setAccessible(true);
                    field.set(container, null);
            } catch (Exception ef) {
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The image id gets a "_256" suffix. A null id gives just "_256" as the id parameter.
     */
    public static String GetProfileImageUrl(String imageId) {
        return "https://" + appContext.getString(R.string.base_url) + "/Images/ProfileImage?id=" +
                (imageId == null ? "" : imageId) + "_256";
    }

    /**
     * Maps the device locale's two-letter language to French or Portuguese. Any other language
     * gives English.
     */
    public static GTEnumerators.Languages getLanguageByOS() {
        GTEnumerators.Languages lang = GTEnumerators.Languages.English;
        String tmp = Locale.getDefault().getLanguage().toLowerCase().substring(0, 2);
        switch (tmp) {
            case "fr":
                lang = GTEnumerators.Languages.French;
                break;
            case "pt":
                lang = GTEnumerators.Languages.Portuguese;
                break;
        }

        return lang;
    }

    /**
     * Registration is forced by default, so a known but unregistered user still sees the email
     * form.
     */
    public static void emailFormIfNeeded(FragmentManager fragmentManager, String title, gtOnServerResponseListener onServerResponse) {
        emailFormIfNeeded(fragmentManager, title, true, onServerResponse);
    }

    public static void emailFormIfNeeded(FragmentManager fragmentManager, String title, boolean forceRegistration, gtOnServerResponseListener onServerResponse) {
        // A known user with an id who is registered, or need not be, gets the callback at once with
        // null; otherwise the email form is shown and the callback later gets the email address.
        if (CurrentUserManager.getInstance().hasUserId() &&
                (CurrentUserManager.getInstance().getRegisteredUser() || !forceRegistration))
            onServerResponse.onServerResponse(null);
        else {
            EmailForm emailForm = new EmailForm();
            emailForm.setTitle(title);
            emailForm.setOnDialogResultListener(new gtOnGenericClickListener() {
                @Override
                public void onClick(Object caller) {
                    registerWithEmailOnly((String) caller, onServerResponse);
                }
            });
            emailForm.show(fragmentManager, "emailForm");
        }
    }

    /**
     * On a positive userID, user info is reloaded and the listener then receives the email
     * address. The email is stored on CurrentUserManager right after the reload is started.
     * Otherwise the response's "email error" text is shown, and an absent field shows nothing. In
     * that case the listener is not called.
     */
    public static void registerWithEmailOnly(final String emailAddress, final gtOnServerResponseListener gtOnServerResponseListener) {
        Task<JSONObject> task = AccountWrapper.registerWithEmailOnly(emailAddress);
        task.onSuccess(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) throws Exception {
                JSONObject response = task.getResult();
                if (response.optInt("userID") > 0) {
                    Globals.LoadUserInfo(new gtOnServerResponseListener() {
                        @Override
                        public void onServerResponse(Object caller) {
                            gtOnServerResponseListener.onServerResponse(emailAddress);

                        }
                    });
                    CurrentUserManager.getInstance().setEmailAddress(emailAddress);
                } else
                    ShowMessage(response.optString("email error"));

                return null;
            }
        });
    }

    /**
     * Loads the applicant's data first and does nothing if none comes back. An applicant with
     * meetings gets the coach's service list dialog. Otherwise the coach's order model is fetched
     * and a SetTimeForMeeting fragment built from it is handed to onFragmentRequest with true.
     */
    public static void meetCoach(final UserDataModel coachData, final BaseActivity homeActivity, final gtOnFragmentRequestListener onFragmentRequest) {
        Globals.getApplicantData(homeActivity, new gtOnServerResponseListener() {
            @Override
            public void onServerResponse(Object caller) {
                if (caller != null) {
                    if (((ApplicantModel) caller).HasMeetings) {   // we have meeting times
                        showServiceList(coachData.ID, homeActivity);
                    } else {
                        OrderMeetingFunctions.getOrderModelForCoach(coachData.ID, new gtOnServerResponseListener() {
                            @Override
                            public void onServerResponse(Object caller) {
                                SetTimeForMeeting frag = new SetTimeForMeeting();
                                frag.setModel((OrderModel) caller);
                                onFragmentRequest.onFragmentRequest(frag, true);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Fetches the coach's profile and shows it in a CoachServiceList dialog on the activity's
     * support fragment manager, with no tag.
     */
    public static void showServiceList(int coachID, final BaseActivity activity) {
        UserProfileWrapper.getCoachData(coachID, null)
                .onSuccess(new Continuation<JSONObject, Void>() {
                    @Override
                    public Void then(Task<JSONObject> task) throws Exception {
                        JSONObject coachDataObj = task.getResult();

                        CoachServiceList frag = new CoachServiceList();
                        frag.setModel(new UserDataModel(coachDataObj));
                        frag.show(activity.getSupportFragmentManager(), null);
                        return null;
                    }
                });
    }

}
