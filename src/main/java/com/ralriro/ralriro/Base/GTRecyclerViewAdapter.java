/*
 * Shows a list of arbitrary items with four kinds of row. A holder built by reflection from a
 * given class shows plain items, a progress row stands for null or out-of-range entries, and
 * NewsfeedItemModel entries become meeting or tweet rows. getItemViewType picks the kind,
 * onCreateViewHolder builds the matching holder for the parent activity, and onBindViewHolder
 * hands each holder a weak reference to its item plus the parent object and container. Clicks on
 * bound rows reach the item-selected listener with the row's current position.
 */
package com.ralriro.ralriro.Base;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ralriro.ralriro.GuiElements.GTViewHolderProgressBar;
import com.ralriro.ralriro.Listeners.gtOnItemSelectedListener;
import com.ralriro.ralriro.Listeners.gtOnPagerShownListener;
import com.ralriro.ralriro.Meetings.MeetingViewItemInNewsfeed;
import com.ralriro.ralriro.Models.NewsfeedItemModel;
import com.ralriro.ralriro.NewPredictorFlow.Newsfeed.TweeterDisplayItem;
import com.ralriro.ralriro.Utils.Globals;
import com.ralriro.ralriro.Utils.GuiFunctions;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.List;

public class GTRecyclerViewAdapter extends RecyclerView.Adapter<GTViewHolder> implements gtOnPagerShownListener {
    /**
     * Value 1 is what GTRecyclerView checks to detect a progress row at the end.
     */
    static final int VIEW_ITEM = 0;
    static final int VIEW_PROGRESS = 1;
    static final int NEWSFEED_MEETING = 2;
    static final int NEWSFEED_TWEETER = 3;
    Object parentContainer;
    Object parentObject;
    Class viewHolderClass;
    /**
     * Looked up from the container in the constructor and cleared on detach, so holders created
     * afterwards receive null.
     */
    Activity parentActivity;
    gtOnItemSelectedListener onItemSelectedListener;
    List array;

    public GTRecyclerViewAdapter(Class clazz, List array, Object parentObject, Object parent, gtOnItemSelectedListener onItemSelectedListener) {
        this.viewHolderClass = clazz;
        this.array = array;
        this.parentContainer = parent;
        this.parentObject = parentObject;
        parentActivity = GuiFunctions.getActivity(parent);
        this.onItemSelectedListener = onItemSelectedListener;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        parentActivity = null;
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public int getItemViewType(int position) {
        // Example: for [plain, null, newsfeed-with-meeting] the types are VIEW_ITEM, VIEW_PROGRESS
        // and NEWSFEED_MEETING; a NewsfeedItemModel with no meeting counts as a tweet.
        if (position < array.size() && array.get(position) instanceof NewsfeedItemModel) {
            return ((NewsfeedItemModel)array.get(position)).getMeeting() != null ? NEWSFEED_MEETING : NEWSFEED_TWEETER;
        }
        return (position < array.size() && array.get(position) != null) ? VIEW_ITEM : VIEW_PROGRESS;
    }

    @Override
    public GTViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        GTViewHolder result = null;
        // Each branch passes its exception to Globals.reportError and leaves the result null.
        switch (viewType) {
            case VIEW_PROGRESS:
                try {
                    result = new GTViewHolderProgressBar(parentActivity);
                    // Empty here; a subclass that overrides it is told each time a progress row is
                    // created.
                    onPagerShown();
                }
                catch (Exception e)
                {
                    Globals.reportError(e);
                }
                break;
            case VIEW_ITEM:
                try {
                    // The holder class needs a public constructor taking a single Activity.
                    Constructor ctor = viewHolderClass.getConstructor(Activity.class);
                    result = (GTViewHolder) ctor.newInstance(parentActivity);
                }
                catch (Exception e) {
                    Globals.reportError(e);
                }
                break;
            case NEWSFEED_MEETING:
                try {
                    result = new MeetingViewItemInNewsfeed(parentActivity);
                }
                catch (Exception e) {
                    Globals.reportError(e);
                }
                break;
            case NEWSFEED_TWEETER:
                try {
                    result = new TweeterDisplayItem(parentActivity);
                }
                catch (Exception e) {
                    Globals.reportError(e);
                }
                break;
        }
        return result;
    }

    @Override
    public void onBindViewHolder(final GTViewHolder holder, int position) {
        Object item = array.get(position);
        // Progress rows, held as null entries, get neither initiate nor a click listener; every
        // row still gets the layout params below.
        if (item != null) {
            if (item instanceof NewsfeedItemModel) {
                NewsfeedItemModel model = (NewsfeedItemModel)item;
                // The holder gets only the meeting or the tweet, never the NewsfeedItemModel that
                // wraps it.
                if (model.getMeeting() != null)
                    holder.initiate(new WeakReference<>(model.getMeeting()), parentObject, parentContainer);
                else
                    holder.initiate(new WeakReference<>(model.getTweet()), parentObject, parentContainer);
            }
            else
                holder.initiate(new WeakReference<>(item), parentObject, parentContainer);
            holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the holder's position at click time, so items inserted or removed
                    // above it since the bind are counted.
                    int position = holder.getAdapterPosition();
                    onItemClicked(array.get(position), position);
                }
            });
        }
        // Full width with content height, reapplied on each bind so every row fills the list
        // across.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        holder.getView().setLayoutParams(params);
    }

    @Override
    public void onViewRecycled(GTViewHolder holder) {
        // Reset and then clear before the holder returns to the pool for reuse.
        holder.reset();
        holder.clear();
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return array != null ? array.size() : 0;
    }

    public void onItemClicked(Object item, int position) {
        if (onItemSelectedListener != null)
            onItemSelectedListener.onItemSelected(item, position);
    }

    @Override
    public void onPagerShown() {
    }
}
