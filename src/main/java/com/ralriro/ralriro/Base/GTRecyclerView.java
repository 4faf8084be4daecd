/*
 * RecyclerView that builds its own vertical or horizontal LinearLayoutManager when an adapter is
 * set, and fills itself with a GTRecyclerViewAdapter through the set overloads. A scroll listener
 * added by every constructor keeps running totals of the scroll offsets and passes them to the
 * scroll listener. The same scroll listener fires the pager-shown listener when a progress row is
 * the last row in view.
 */
package com.ralriro.ralriro.Base;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.ralriro.ralriro.Listeners.gtOnItemSelectedListener;
import com.ralriro.ralriro.Listeners.gtOnPagerShownListener;
import com.ralriro.ralriro.Listeners.gtOnScrollListener;
import com.ralriro.ralriro.Utils.Globals;

import java.lang.ref.WeakReference;
import java.util.List;

public class GTRecyclerView extends RecyclerView
{
    gtOnPagerShownListener onPagerShownListener;
    gtOnScrollListener onScrollListener;
    /**
     * Sums of every dx and dy since creation; they are not reset when the adapter changes.
     */
    int scrollX;
    int scrollY;
    /**
     * Read by setAdapter when it builds the layout manager.
     */
    int orientation = LinearLayoutManager.VERTICAL;
    /**
     * Created only in setAdapter and read by the scroll callback.
     */
    LinearLayoutManager linearLayoutManager;

    public GTRecyclerView(Context context)
    {
        super(context);
        init();
    }

    public GTRecyclerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public GTRecyclerView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    private void init()
    {
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                scrollX += dx;
                scrollY += dy;

                int itemsInLayout = linearLayoutManager.getItemCount();
                int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

                // True once the last item is laid out: for example 20 items with the first visible
                // at 15 and 5 children gives 15 + 5 >= 20.
                if (firstVisibleItem + linearLayoutManager.getChildCount() >= itemsInLayout) {
                    // Type 1 is the adapter's progress row, used for a null entry or a position
                    // past the list, so the listener fires only when the last visible row is a
                    // loading row.
                    if (getAdapter().getItemViewType(linearLayoutManager.findLastVisibleItemPosition()) == 1) {
                        if (onPagerShownListener != null) {
                            onPagerShownListener.onPagerShown();
                        }
                    }
                }
                // Called on every scroll, with the running totals rather than the single step.
                if (onScrollListener != null)
                    onScrollListener.onScrolled(scrollX, scrollY);
            }
        });
    }

    public void set(Class<?> viewHolderClass, WeakReference<List> array) {
        set(viewHolderClass, array, null, null);
    }

    public void set(Class<?> viewHolderClass, WeakReference<List> array, Object parentObject, Object parentContainer) {
        set(viewHolderClass, array, parentObject, parentContainer, null, LinearLayoutManager.VERTICAL, null);
    }

    public void set(Class<?> viewHolderClass, WeakReference<List> array, Object parentObject, Object parentContainer, gtOnItemSelectedListener onItemSelectedListener) {
        set(viewHolderClass, array, parentObject, parentContainer, null, LinearLayoutManager.VERTICAL, onItemSelectedListener);
    }

    /**
     * WeakReference arguments for the parent object and container are unwrapped; the list
     * reference is read once, so a collected list gives an adapter with no rows.
     */
    public void set(Class<?> viewHolderClass, WeakReference<List> array, Object parentObject, Object parentContainer , OnClickListener clickListener, int orientation, gtOnItemSelectedListener onItemSelectedListener) {

        this.orientation = orientation;
        // swapAdapter goes through RecyclerView's own path, not the setAdapter override below, so
        // the existing layout manager stays and a new orientation takes effect only on the first
        // set; passing true recycles the old views.
        if (getAdapter() != null) {
            GTRecyclerViewAdapter adapter = new GTRecyclerViewAdapter(viewHolderClass, array.get(), parentObject instanceof WeakReference ? ((WeakReference)parentObject).get() : parentObject,
                        parentContainer instanceof WeakReference ? ((WeakReference) parentContainer).get() : parentContainer, onItemSelectedListener);
            swapAdapter(adapter, true);
        }
        else {
            GTRecyclerViewAdapter adapter = new GTRecyclerViewAdapter(viewHolderClass, array.get(), parentObject instanceof WeakReference ? ((WeakReference)parentObject).get() : parentObject,
                    parentContainer instanceof WeakReference ? ((WeakReference) parentContainer).get() : parentContainer, onItemSelectedListener);
            setAdapter(adapter);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Builds a fresh layout manager on every call, from the application context, with the
        // stored orientation and no reversed layout.
        linearLayoutManager = new LinearLayoutManager(Globals.appContext, orientation, false);
        setLayoutManager(linearLayoutManager);
        super.setAdapter(adapter);
    }

    public void setOnScrollListener(gtOnScrollListener listener) {
        this.onScrollListener = listener;
    }
    public void setOnPagerShownListener(gtOnPagerShownListener listener) {
        this.onPagerShownListener = listener;
    }

    public void scrollToBottom() {
        RecyclerView.Adapter adapter = getAdapter();
        // Smooth-scrolls to the last index only when there is at least one item.
        if (adapter != null && adapter.getItemCount() > 0)
            smoothScrollToPosition(adapter.getItemCount() - 1);
    }
}
