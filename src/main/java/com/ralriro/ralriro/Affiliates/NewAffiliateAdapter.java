/*
 * Feeds NewAffiliateDataModel entries to a list view as NewAffiliateListItem rows and passes row
 * taps on to the listener given at construction.
 */
package com.ralriro.ralriro.Affiliates;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ralriro.ralriro.Listeners.gtOnAffiliateItemClicked;
import com.ralriro.ralriro.Models.GSNew.NewAffiliateDataModel;

import java.util.List;

public class NewAffiliateAdapter extends ArrayAdapter {

    List internalList;
    gtOnAffiliateItemClicked mListener;

    public NewAffiliateAdapter(Context context, int resourceId, List objects, gtOnAffiliateItemClicked listener) {
        super(context, resourceId, objects);
        internalList = objects;
        mListener = listener;
    }

    @Override
    public NewAffiliateListItem getView(int position, View convertView, ViewGroup parent) {
        NewAffiliateListItem itemView;

        // Recycled rows already carry the forwarding listener set when they were first built, so
        // only new rows get one; a convertView of any other type is ignored and a new row is
        // built.
        if (convertView instanceof NewAffiliateListItem) {
            itemView = (NewAffiliateListItem) convertView;
        } else {
            itemView = new NewAffiliateListItem(getContext());
            itemView.setOnClickListener(new gtOnAffiliateItemClicked() {
                @Override
                public void onAffiliateClicked(int Id) {
                    mListener.onAffiliateClicked(Id);
                }
            });
        }
        // Every call rebinds the row to the current item; only position 0 hides its separator.
        itemView.update((NewAffiliateDataModel) internalList.get(position), position == 0);
        return itemView;
    }
}
