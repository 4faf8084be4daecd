/*
 * Shows fourteen law achievement checkboxes and keeps them in sync with the shared
 * PredictorLawModel. When the view is created, each checkbox's starting state is read from the
 * model's selection collections, usually by looking for an entry with a given id. Every checkbox
 * reports changes back to this class. onListItemChanged finds the checkbox by comparing it with
 * the stored fields. It then removes that checkbox's entries from the matching collection and, if
 * the box is checked, adds one new entry. As a result, repeated toggles never leave more than one
 * entry per box in the collections that are filtered.
 */
package com.ralriro.ralriro.NewPredictorFlow.Questionnaires.Law;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralriro.ralriro.Base.GTList;
import com.ralriro.ralriro.GuiElements.GTFullScreenItem;
import com.ralriro.ralriro.GuiElements.GTMultiSelectStackedList;
import com.ralriro.ralriro.Listeners.gtOnListItemChanged;
import com.ralriro.ralriro.Models.ListItem;
import com.ralriro.ralriro.Models.Predictor.Law.PredictorLawHonorModel;
import com.ralriro.ralriro.Models.Predictor.Law.PredictorLawModel;
import com.ralriro.ralriro.Models.Predictor.Law.PredictorLawOtherAcademicExperienceModel;
import com.ralriro.ralriro.Models.Predictor.Law.PredictorLawPositionsInJournalModel;
import com.ralriro.ralriro.Models.Predictor.Law.PredictorLawPublicationModel;
import com.ralriro.ralriro.Models.Predictor.Law.PredictorLawResearchTeachingAssistantModel;
import com.ralriro.ralriro.Models.Predictor.Law.PredictorLawUnrelatedAwardModel;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Utils.GuiFunctions;

import java.util.Arrays;
import java.util.List;

public class Question_AcademicAchievements extends GTFullScreenItem implements gtOnListItemChanged {
    /**
     * Each field is kept so that onListItemChanged can tell which checkbox fired by comparing with
     * it.
     */
    ListItem isFemale;
    ListItem publishedArticle;
    ListItem researchAssistant;
    ListItem teachingAssistant;
    ListItem lawJournalEditor;
    ListItem lawJournalEditorStaff;
    ListItem deanList;
    ListItem cumLaude;
    ListItem academicAward;
    ListItem honors;
    ListItem thinkTank;
    ListItem scholarship;
    ListItem supremeCourtClerkship;
    ListItem clerkedForJudge;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must be set before super.onCreateView, which uses it to inflate the root
        // view.
        setView(R.layout.question_academic_achievements, inflater);
        final View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // This runs after inflation so that the deferred findItemById can find the list in the
        // inflated view.
        initiate();

        return rootView;
    }

    private void initiate() {

        final PredictorLawModel model = ((PredictorLawModel) getModel().get());

        // The third argument is the starting checked state read from the model, and a null
        // collection always gives unchecked.
        isFemale = new ListItem(0, "Female", model.IsFemale);
        // The box is checked when any publication entry has id 4, the same id that
        // onListItemChanged writes.
        publishedArticle = new ListItem(0, "Published article", model.PredictorLawPublicationSelections != null && model.PredictorLawPublicationSelections.contains(o -> ((PredictorLawPublicationModel)o).Publication.ID == 4));
        // The research and teaching boxes read one shared collection and are told apart only by
        // their boolean flags.
        researchAssistant = new ListItem(0, "Research Assistant", model.PredictorLawResearchTeachingAssistantSelections != null && model.PredictorLawResearchTeachingAssistantSelections.contains(o -> ((PredictorLawResearchTeachingAssistantModel)o).IsResearchAssistant));
        teachingAssistant = new ListItem(0, "Teacher Assistant", model.PredictorLawResearchTeachingAssistantSelections != null && model.PredictorLawResearchTeachingAssistantSelections.contains(o -> ((PredictorLawResearchTeachingAssistantModel)o).IsTeachingAssistant));
        lawJournalEditor = new ListItem(0, "Law journal editor", model.PredictorLawPositionsInJournalSelections != null && model.PredictorLawPositionsInJournalSelections.contains(o -> ((PredictorLawPositionsInJournalModel)o).PositionInJournal.ID == 4));
        lawJournalEditorStaff = new ListItem(0, "Law journal editorial staff", model.PredictorLawPositionsInJournalSelections != null && model.PredictorLawPositionsInJournalSelections.contains(o -> ((PredictorLawPositionsInJournalModel)o).PositionInJournal.ID == 3));
        deanList = new ListItem(0, "Dean’s list", model.PredictorLawHonorSelections != null && model.PredictorLawHonorSelections.contains(o -> ((PredictorLawHonorModel)o).Honor.ID == 4));
        cumLaude = new ListItem(0, "Cum Laude", model.PredictorLawHonorSelections != null && model.PredictorLawHonorSelections.contains(o -> ((PredictorLawHonorModel)o).Honor.ID == 5));
        academicAward = new ListItem(0, "Academic award", model.PredictorLawHonorSelections != null && model.PredictorLawHonorSelections.contains(o -> ((PredictorLawHonorModel)o).Honor.ID == 3));
        // Any unrelated award with a non-empty description checks this box, whatever its text.
        honors = new ListItem(0, "Honors", model.PredictorLawUnrelatedAwards != null && model.PredictorLawUnrelatedAwards.contains(o -> !GuiFunctions.IsNullOrEmptyString(((PredictorLawUnrelatedAwardModel)o).Description)));
        // Any entry at all checks this box, since the model keeps at most one entry for it.
        thinkTank = new ListItem(0, "Think tank participation", model.PredictorLawOtherAcademicExperienceSelections != null && model.PredictorLawOtherAcademicExperienceSelections.size() > 0);
        scholarship = new ListItem(0, "Won scholarship", model.PredictorLawHonorSelections != null && model.PredictorLawHonorSelections.contains(o -> ((PredictorLawHonorModel)o).Honor.ID == 2));
        // Clerkship selections are plain ListItems matched directly by id, with no wrapper model.
        supremeCourtClerkship = new ListItem(0, "Supreme court clerkship", model.PredictorLawClerkshipInternshipSelections != null && model.PredictorLawClerkshipInternshipSelections.contains(o -> ((ListItem)o).ID == 2));
        clerkedForJudge = new ListItem(0, "Clerked for a judge", model.PredictorLawClerkshipInternshipSelections != null && model.PredictorLawClerkshipInternshipSelections.contains(o -> ((ListItem)o).ID == 3));

        // Arrays.asList keeps this order, and the list is passed to setItems in that order.
        final List<ListItem> items = Arrays.asList(
                isFemale,
                publishedArticle,
                researchAssistant,
                teachingAssistant,
                lawJournalEditor,
                lawJournalEditorStaff,
                deanList,
                cumLaude,
                academicAward,
                honors,
                thinkTank,
                scholarship,
                supremeCourtClerkship,
                clerkedForJudge
        );

        for(ListItem item : items){
            // Registering this class as listener sends every toggle to onListItemChanged.
            item.setOnListItemChanged(this);
        }

        // Set up selections only on main thread
        new Handler().postDelayed(new Runnable() {
            // The Handler posts to the looper of the thread that built it, and the one-millisecond
            // delay runs setItems after onCreateView has returned.
            @Override
            public void run() {
                ((GTMultiSelectStackedList) findItemById(R.id.multiSelectStackedList)).setItems(items);
            }
        }, 1);
    }

    @Override
    public void onListItemChanged(ListItem item) {
        // An item with no Extra has no checked value, so it leaves the model unchanged.
        if(item.Extra == null){
            return;
        }

        // Extra holds a Boolean, and this cast unboxes it into the new checked state.
        boolean isChecked = (boolean) item.Extra;

        PredictorLawModel model = ((PredictorLawModel) getModel().get());

        if(item.equals(isFemale)){
            model.IsFemale = isChecked;
        }
        else if(item.equals(publishedArticle)){
            // The list is filtered and then re-added to, so it stays consistent. For example, [id
            // 2, id 4] unchecked becomes [id 2], and checked becomes [id 2, a new id 4] rather
            // than holding two id 4 entries.
            model.PredictorLawPublicationSelections = model.PredictorLawPublicationSelections.filter(o -> ((PredictorLawPublicationModel)o).Publication.ID != 4);
            if(isChecked){
                PredictorLawPublicationModel temp = new PredictorLawPublicationModel();
                temp.Publication = new ListItem(4, item.Name);
                model.PredictorLawPublicationSelections.add(temp);
            }
        }
        else if(item.equals(teachingAssistant)){
            // Only entries flagged IsResearchAssistant are kept, so every teaching-only entry is
            // dropped and an entry with both flags survives. A checked box then adds one teaching
            // entry with a one-year default.
            model.PredictorLawResearchTeachingAssistantSelections = model.PredictorLawResearchTeachingAssistantSelections.filter(o -> ((PredictorLawResearchTeachingAssistantModel)o).IsResearchAssistant);
            if(isChecked){
                PredictorLawResearchTeachingAssistantModel temp = new PredictorLawResearchTeachingAssistantModel();
                temp.IsTeachingAssistant = true;
                temp.NumberOfYears = 1;
                model.PredictorLawResearchTeachingAssistantSelections.add(temp);
            }
        }
        else if(item.equals(researchAssistant)){
            // This mirrors the teaching branch: only entries flagged as teaching are kept before a
            // fresh research entry is added.
            model.PredictorLawResearchTeachingAssistantSelections = model.PredictorLawResearchTeachingAssistantSelections.filter(o -> ((PredictorLawResearchTeachingAssistantModel)o).IsTeachingAssistant);
            if(isChecked){
                PredictorLawResearchTeachingAssistantModel temp = new PredictorLawResearchTeachingAssistantModel();
                temp.IsResearchAssistant = true;
                temp.NumberOfYears = 1;
                model.PredictorLawResearchTeachingAssistantSelections.add(temp);
            }
        }
        else if(item.equals(lawJournalEditor)){
            // The editor and editorial-staff boxes share the journal collection, and each removes
            // only its own id, 4 or 3.
            model.PredictorLawPositionsInJournalSelections = model.PredictorLawPositionsInJournalSelections.filter(o -> ((PredictorLawPositionsInJournalModel)o).PositionInJournal.ID != 4);
            if(isChecked){
                PredictorLawPositionsInJournalModel temp = new PredictorLawPositionsInJournalModel();
                temp.PositionInJournal = new ListItem(4, item.Name);
                model.PredictorLawPositionsInJournalSelections.add(temp);
            }
        }
        else if(item.equals(lawJournalEditorStaff)){
            model.PredictorLawPositionsInJournalSelections = model.PredictorLawPositionsInJournalSelections.filter(o -> ((PredictorLawPositionsInJournalModel)o).PositionInJournal.ID != 3);
            if(isChecked){
                PredictorLawPositionsInJournalModel temp = new PredictorLawPositionsInJournalModel();
                temp.PositionInJournal = new ListItem(3, item.Name);
                model.PredictorLawPositionsInJournalSelections.add(temp);
            }
        }
        else if(item.equals(deanList)){
            // Dean's list, cum laude, academic award and scholarship share the honor collection
            // under ids 4, 5, 3 and 2. Each branch removes only its own id, and a checked box
            // re-adds it with NumberOfWinnings 1.
            model.PredictorLawHonorSelections = model.PredictorLawHonorSelections.filter(o -> ((PredictorLawHonorModel)o).Honor.ID != 4);
            if(isChecked){
                PredictorLawHonorModel temp = new PredictorLawHonorModel();
                temp.Honor = new ListItem(4, item.Name);
                temp.NumberOfWinnings = 1;
                model.PredictorLawHonorSelections.add(temp);
            }
        }
        else if(item.equals(cumLaude)){
            model.PredictorLawHonorSelections = model.PredictorLawHonorSelections.filter(o -> ((PredictorLawHonorModel)o).Honor.ID != 5);
            if(isChecked){
                PredictorLawHonorModel temp = new PredictorLawHonorModel();
                temp.Honor = new ListItem(5, item.Name);
                temp.NumberOfWinnings = 1;
                model.PredictorLawHonorSelections.add(temp);
            }
        }
        else if(item.equals(academicAward)){
            model.PredictorLawHonorSelections = model.PredictorLawHonorSelections.filter(o -> ((PredictorLawHonorModel)o).Honor.ID != 3);
            if(isChecked){
                PredictorLawHonorModel temp = new PredictorLawHonorModel();
                temp.Honor = new ListItem(3, item.Name);
                temp.NumberOfWinnings = 1;
                model.PredictorLawHonorSelections.add(temp);
            }
        }
        else if(item.equals(honors)){
            // Replacing the list instead of filtering it drops every existing award. A checked box
            // then stores the checkbox label as the award description.
            model.PredictorLawUnrelatedAwards = new GTList<>(); // Only 1 can be selected
            if(isChecked){
                PredictorLawUnrelatedAwardModel temp = new PredictorLawUnrelatedAwardModel();
                temp.Description = item.Name;
                model.PredictorLawUnrelatedAwards.add(temp);
            }
        }
        else if(item.equals(thinkTank)){
            model.PredictorLawOtherAcademicExperienceSelections = new GTList<>(); // This is a custom object, so we will clear the model's selections so that it won't have multiple selections
            if(isChecked){
                PredictorLawOtherAcademicExperienceModel temp = new PredictorLawOtherAcademicExperienceModel();
                temp.Description = item.Name;
                model.PredictorLawOtherAcademicExperienceSelections.add(temp);
            }
        }
        else if(item.equals(scholarship)){
            model.PredictorLawHonorSelections = model.PredictorLawHonorSelections.filter(o -> ((PredictorLawHonorModel)o).Honor.ID != 2);
            if(isChecked){
                PredictorLawHonorModel temp = new PredictorLawHonorModel();
                temp.Honor = new ListItem(2, item.Name);
                temp.NumberOfWinnings = 1;
                model.PredictorLawHonorSelections.add(temp);
            }
        }
        else if(item.equals(supremeCourtClerkship)){
            // The two clerkship boxes share this collection and remove only their own id, 2 or 3,
            // before an optional re-add.
            model.PredictorLawClerkshipInternshipSelections = model.PredictorLawClerkshipInternshipSelections.filter(o -> ((ListItem)o).ID != 2);
            if(isChecked){
                model.PredictorLawClerkshipInternshipSelections.add(new ListItem(2, item.Name));
            }
        }
        else if(item.equals(clerkedForJudge)){
            model.PredictorLawClerkshipInternshipSelections = model.PredictorLawClerkshipInternshipSelections.filter(o -> ((ListItem)o).ID != 3);
            if(isChecked){
                model.PredictorLawClerkshipInternshipSelections.add(new ListItem(3, item.Name));
            }
        }
    }
}
