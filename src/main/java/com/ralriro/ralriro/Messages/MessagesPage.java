/*
 * Shows the message list as a fragment, with the same refresh and paging logic as the dialog
 * version. No progress bar is updated, and messageResult is read only when loading starts or a
 * response arrives. The view can therefore be built before setModel runs, but a pager trigger
 * needs the model. The response handler rebuilds or extends the model, redraws the adapter and
 * then clears isLoading. getUserName also tolerates a missing model.
 */
package com.ralriro.ralriro.Messages;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralriro.ralriro.Base.FlowActivity;
import com.ralriro.ralriro.Base.GTFragment;
import com.ralriro.ralriro.Base.GTRecyclerView;
import com.ralriro.ralriro.Listeners.gtOnPagerShownListener;
import com.ralriro.ralriro.Listeners.gtOnScrollListener;
import com.ralriro.ralriro.Listeners.gtOnServerResponseListener;
import com.ralriro.ralriro.Models.MessagesResult;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Utils.GuiFunctions;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

public class MessagesPage extends GTFragment {

    MessagesResult messageResult;
    int startIndex;

    Integer messageID = null;
    Integer userID = null;
    SwipeRefreshLayout swipeRefreshLayout;
    GTRecyclerView scrollView;

    boolean isLoading;
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must be inflated before setSwipeAction looks up its views.
        setView(R.layout.messages_page,inflater);
        setSwipeAction();
        return super.onCreateView(inflater,container,savedInstanceState);

    }

    @Override
    public void setModel(Object model) {
        this.messageResult = (MessagesResult) model;
        super.setModel(model);
    }

    private void setSwipeAction()
    {
        swipeRefreshLayout = (SwipeRefreshLayout)findItemById(R.id.messagesSwipeLayout);
        scrollView = (GTRecyclerView) findItemById(R.id.Messages);

        scrollView.setOnScrollListener(new gtOnScrollListener() {
            @Override
            public void onScrolled(int dx, int dy) {
                // Pull-to-refresh is enabled only on scroll events with dy = 0, so mid-scroll
                // pulls don't trigger it.
                swipeRefreshLayout.setEnabled(dy == 0);

            }
        });
        scrollView.setOnPagerShownListener(new gtOnPagerShownListener() {
            @Override
            public void onPagerShown() {
                // Appends the next page to the existing list.
                loadMessages(true);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // loadMessages also sets startIndex to 0 on this non-pager path.
                startIndex = 0;
                loadMessages(false);
            }
        });
    }

    private void loadMessages(final boolean isPager)
    {

        // While a request is pending, further triggers are dropped.
        if (!isLoading) {
            isLoading = true;
            // Example: with 15 messages loaded, the pager asks from index 14, and the last entry
            // is removed before the new page is appended.
            startIndex = isPager ? messageResult.Messages.size() - 1 : 0;

            ((FlowActivity) getActivity()).loadMessages(startIndex, userID, messageID, false, new gtOnServerResponseListener() {
                @Override
                public void onServerResponse(Object data) {
                    // Stops the spinner whether the load came from a pull or from the pager.
                    swipeRefreshLayout.setRefreshing(false);
                    Lock lock = new ReentrantLock();
                    lock.lock();
                    // The finally block releases the lock even if parsing or the adapter update
                    // throws.
                    try {
                        if (!isPager) {
                            // A refresh swaps in a fresh model, with its own Images and
                            // IsCompleteList.
                            messageResult = new MessagesResult((JSONObject) data);
                            setModel(messageResult);
                        } else {
                            if (messageResult.Messages != null && messageResult.Messages.size() > 0)
                                messageResult.Messages.remove(messageResult.Messages.size() - 1);
                            MessagesResult newMessages = new MessagesResult((JSONObject) data);
                            // Removes only the first null entry in the list, if there is one.
                            messageResult.Messages.remove(null);
                            messageResult.Messages.addAll(newMessages.Messages);
                            messageResult.Images.addAll(newMessages.Images);
                            // Completeness follows the latest page.
                            messageResult.IsCompleteList = newMessages.IsCompleteList;
                        }
                        // One adapter notification covers both paths.
                        scrollView.getAdapter().notifyDataSetChanged();
                    } finally {
                        lock.unlock();
                    }
                    // Reset only after a response, so a request with no reply keeps blocking later
                    // loads.
                    isLoading = false;
                }
            });
        }
    }

    public String getUserName()
    {
        // Checks for a null model first, so a fragment shown before setModel returns "".
        return messageResult == null || GuiFunctions.IsNullOrEmptyString(messageResult.UserName) ? "" :  GuiFunctions.GetLabel("With") + " " + messageResult.UserName;
    }

    public void setMessageID(int chatID)
    {
        // Stored boxed and null until set, then sent as a filter with every load.
        messageID = chatID;
    }
    public void setUserID(int userID)
    {
        this.userID = userID;
    }
}
