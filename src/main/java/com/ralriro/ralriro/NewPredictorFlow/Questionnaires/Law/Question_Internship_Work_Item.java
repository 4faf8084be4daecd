/*
 * One removable row for a professional experience entry. The remove button asks for confirmation.
 * On yes it removes this fragment and deletes its model object from the list given by
 * setParentList; on no nothing changes.
 */
package com.ralriro.ralriro.NewPredictorFlow.Questionnaires.Law;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralriro.ralriro.Base.GTFragment;
import com.ralriro.ralriro.Base.GTList;
import com.ralriro.ralriro.Listeners.gtDialogAnswerListener;
import com.ralriro.ralriro.Models.ListItem;
import com.ralriro.ralriro.R;

public class Question_Internship_Work_Item extends GTFragment {

    GTList<ListItem> parentList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setView(R.layout.question_internship_work_item, inflater);
        findItemById(R.id.btRemove).setOnClickListener(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Must be called before the remove button is used, since the positive answer removes from this
     * list.
     */
    public void setParentList(GTList parentList) {
        this.parentList = parentList;
    }

    @Override
    public void onClick(View view) {
        ask("[AreYouSureYouWantToDelete]", new gtDialogAnswerListener() {
            @Override
            public void onPositiveAnswer() {
                // Both the fragment and the list entry are removed, so the screen and the model
                // stay in step.
                removeFragment(Question_Internship_Work_Item.this);
                parentList.remove(getModel().get());
            }

            @Override
            public void onNegativeAnswer() {

            }
        });
    }
}
