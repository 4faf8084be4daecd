/*
 * Caches, per predictor field, the list of fields of study fetched from PredictorWrapper. Each
 * field is requested from the server once, and later calls get an already completed task. The
 * integer overload turns a numeric id into the enum and follows the same path.
 */
package com.ralriro.ralriro.Managers;

import bolts.Continuation;
import bolts.Task;

import com.ralriro.ralriro.Models.GSNew.FieldsOfStudyDataModel;
import com.ralriro.ralriro.Models.GTEnumerators;
import com.ralriro.ralriro.Server.PredictorWrapper;

import java.util.HashMap;
import java.util.List;

public class SubFieldOfStudyManager {
    private static SubFieldOfStudyManager s_instance;

    private SubFieldOfStudyManager() {
        lists = new HashMap<>();
    }

    public static synchronized SubFieldOfStudyManager getInstance() {
        if (s_instance == null) {
            s_instance = new SubFieldOfStudyManager();
        }
        return s_instance;
    }

    private static HashMap<GTEnumerators.predictorFields, List<FieldsOfStudyDataModel>> lists;

    public Task<List<FieldsOfStudyDataModel>> getFieldsOfStudyDataModels(final GTEnumerators.predictorFields field) {
        // A cached null counts as a miss, so a field whose fetch returned null is requested again.
        List<FieldsOfStudyDataModel> list = lists.get(field);
        if (list != null) {
            return Task.forResult(list);
        }

        // A failed fetch skips the continuation, so the error reaches the caller and nothing is
        // cached. Two calls for the same uncached field both fetch, and the later put wins.
        return PredictorWrapper.getFieldsOfStudyDataModelForPredictorField(field)
                .onSuccessTask(new Continuation<List<FieldsOfStudyDataModel>, Task<List<FieldsOfStudyDataModel>>>() {
                    @Override
                    public Task<List<FieldsOfStudyDataModel>> then(Task<List<FieldsOfStudyDataModel>> task) throws Exception {
                        List<FieldsOfStudyDataModel> list = task.getResult();
                        lists.put(field, list);

                        return Task.forResult(lists.get(field));
                    }
                });
    }

    // Maps the numeric predictor field id to its enum value
    public Task<List<FieldsOfStudyDataModel>> getFieldsOfStudyDataModels(Integer intField) {
        // Ids other than 1, 2 and 3, such as 0 or 4, stay Empty, which is fetched and cached like
        // any other field. intField must not be null, because the comparison unboxes it and would
        // throw NullPointerException.
        GTEnumerators.predictorFields enumField = GTEnumerators.predictorFields.Empty;
        if (intField == 1) {
            enumField = GTEnumerators.predictorFields.Business;
        } else if (intField == 2) {
            enumField = GTEnumerators.predictorFields.Engineering;
        } else if (intField == 3) {
            enumField = GTEnumerators.predictorFields.Law;
        }

        return getFieldsOfStudyDataModels(enumField);
    }
}
