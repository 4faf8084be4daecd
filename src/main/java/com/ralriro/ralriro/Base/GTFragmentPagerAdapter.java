/*
 * Pager adapter whose pages are the GTFragment objects in fragmentList, in list order. Changes
 * made through addFragment and the two remove methods call notifyDataSetChanged. getItemId and
 * getItemPosition let the pager match existing pages by fragment identity, so removed ones are
 * dropped. A listener is told when the page at the last position is handed out.
 */
package com.ralriro.ralriro.Base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralriro.ralriro.Listeners.gtOnPagerShownListener;

import java.util.ArrayList;

public class GTFragmentPagerAdapter extends FragmentPagerAdapter {
    /**
     * Public, so changes made to it directly do not call notifyDataSetChanged.
     */
    public ArrayList<GTFragment> fragmentList = new ArrayList<>();
    public boolean enablePaging = true;
    gtOnPagerShownListener onPagerShownListener;

    public GTFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * The pager calls this only when it must build a page for a position, so the last-page
     * listener fires when the final page is created, not each time it is shown; positions past the
     * end give null.
     */
    @Override
    public Fragment getItem(int position) {
        if (position < fragmentList.size()) {
            if (position == fragmentList.size() - 1 && onPagerShownListener != null)
                onPagerShownListener.onPagerShown();
            return fragmentList.get(position);
        }
        return null;
    }

    /**
     * Pages are known by the fragment, not by their place: a fragment no longer in the list is
     * dropped and one that moved is shown at its new place.
     */
    @Override
    public long getItemId(int position) {
        return System.identityHashCode(fragmentList.get(position));
    }

    @Override
    public int getItemPosition(Object object) {
        // Example: after removing A from [A, B, C], B reports 0 and C reports 1, while A gets
        // POSITION_NONE and its page is torn down.
        int index = fragmentList.indexOf(object);
        return index >= 0 ? index : POSITION_NONE;
    }

    public void setOnPagerShownListener(gtOnPagerShownListener listener) {
        this.onPagerShownListener = listener;
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    public void addFragment(GTFragment fragment) {
        fragmentList.add(fragment);
        notifyDataSetChanged();
    }

    /**
     * Removes the first fragment equal to the argument; removeFragmentAt removes by index instead.
     */
    public void removeFragment(GTFragment fragment) {
        fragmentList.remove(fragment);
        notifyDataSetChanged();
    }

    public void removeFragmentAt(int index) {
        fragmentList.remove(index);
        notifyDataSetChanged();
    }
}
