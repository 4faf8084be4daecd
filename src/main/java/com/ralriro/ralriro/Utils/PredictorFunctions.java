package com.ralriro.ralriro.Utils;

import com.ralriro.ralriro.Base.GTList;
import com.ralriro.ralriro.Models.ListItem;
import com.ralriro.ralriro.Models.Predictor.Law.PredictorLawPersonalStatementModel;

import org.json.JSONArray;

/**
 * Holds the predictor option lists from the start data. Each set call replaces its list; models
 * built before that keep the list they were given.
 */
public class PredictorFunctions {
    public static GTList<ListItem> preferencesForSchool = new GTList<>();
    public static GTList<ListItem> classRankOption = new GTList<>();
    public static GTList<PredictorLawPersonalStatementModel> predictorLawPersonalStatementOptions = new GTList<>();

    /**
     * Each entry is a list item ({ID, Name}); entries that fail to parse are skipped.
     */
    public static void setPreferencesForSchool(JSONArray array) {
        preferencesForSchool = toListItems(array);
    }

    public static void setClassRankOptions(JSONArray array) {
        classRankOption = toListItems(array);
    }

    /**
     * Each option ({ID, Name}) becomes an unselected personal statement entry.
     */
    public static void setPredictorLawPersonalStatementOptions(JSONArray array) {
        GTList<PredictorLawPersonalStatementModel> list = new GTList<>();
        // A null array gives an empty list instead of throwing. A bad entry is reported and
        // skipped, so an option's index can differ from its place in the array.
        for (int i = 0; array != null && i < array.length(); i++) {
            try {
                PredictorLawPersonalStatementModel model = new PredictorLawPersonalStatementModel();
                model.PredictorLawPersonalStatement = new ListItem(array.getJSONObject(i));
                list.add(model);
            } catch (Exception ex) {
                Globals.reportError(ex);
            }
        }
        // The field is assigned only once the loop is done, so it never holds a partly filled
        // list.
        predictorLawPersonalStatementOptions = list;
    }

    private static GTList<ListItem> toListItems(JSONArray array) {
        GTList<ListItem> list = new GTList<>();
        // Same null and skip rules as the personal statement options above.
        for (int i = 0; array != null && i < array.length(); i++) {
            try {
                list.add(new ListItem(array.getJSONObject(i)));
            } catch (Exception ex) {
                Globals.reportError(ex);
            }
        }
        return list;
    }
}
