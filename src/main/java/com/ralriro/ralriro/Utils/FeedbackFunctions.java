/*
 * Fetches feedback questions for a product from the server, turns them into FeedbackItemModel
 * objects and shows them in a FeedbackDialog on the given activity. saveAnswers serializes the
 * answered items to JSON and sends them back.
 */
package com.ralriro.ralriro.Utils;

import bolts.Continuation;
import bolts.Task;

import com.ralriro.ralriro.Base.BaseActivity;
import com.ralriro.ralriro.Feedback.FeedbackDialog;
import com.ralriro.ralriro.Models.FeedbackItemModel;
import com.ralriro.ralriro.Server.FeedbackWrapper;

import java.util.ArrayList;

import org.json.JSONArray;

public class FeedbackFunctions {
    public static void showQuestionsForProduct(final BaseActivity activity, int product)
    { showQuestionsForProduct(activity, product, 0); }

    public static void showQuestionsForProduct(final BaseActivity activity, int product, final int numberOfQuestions)
    {
        FeedbackWrapper.getQuestionsForProduct(product).onSuccess(new Continuation<JSONArray, Void>() {
            @Override
            public Void then(Task<JSONArray> task) throws Exception {
                // Runs only if the fetch succeeds; a failed request shows nothing.
                displayQuestions(activity, task.getResult(), numberOfQuestions);
                return null;
            }
        });
    }

    private static void displayQuestions(BaseActivity activity, JSONArray jv, int numberOfQuestions)
    {
        ArrayList<FeedbackItemModel> models = new ArrayList<>();
        // A parse error ends the loop but keeps the models built before it, so a partial list can
        // still be shown.
        try{
            for (int i =0; i < jv.length(); i++)
            {
                models.add(new FeedbackItemModel(jv.getJSONObject(i)));
            }
        } catch (Exception e){ e.printStackTrace(); }

        // No dialog is shown when nothing was parsed.
        if(models != null && models.size() > 0)
        {
            FeedbackDialog dialog = new FeedbackDialog();
            dialog.setModel(models);
            dialog.setNumberOfQuestionsAtOnce(numberOfQuestions);
            dialog.show(activity.getSupportFragmentManager(), "feedbackDialog");
        }
    }

    public static void saveAnswers(ArrayList<FeedbackItemModel> list)
    { FeedbackWrapper.saveAnswers(JsonFunctions.Stringify(list)); }
}
