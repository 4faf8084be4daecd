/*
 * Shows a dialog listing messages from a MessagesResult model, and refreshes or extends that list
 * from the server. onCreateView inflates the layout, wires the scroll, pager and swipe listeners,
 * then calls postLoadAction, which reads messageResult.Messages, so setModel must run before the
 * view is built. A swipe refresh reloads from index 0 and replaces the model. Reaching the pager
 * appends the next page to the existing lists. The shared isLoading flag stops a second request
 * from starting while one is pending, and messageID and userID are passed with every request.
 */
package com.ralriro.ralriro.Messages;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralriro.ralriro.Base.FlowActivity;
import com.ralriro.ralriro.Base.GTDialogFragment;
import com.ralriro.ralriro.Base.GTRecyclerView;
import com.ralriro.ralriro.Listeners.gtOnPagerShownListener;
import com.ralriro.ralriro.Listeners.gtOnScrollListener;
import com.ralriro.ralriro.Listeners.gtOnServerResponseListener;
import com.ralriro.ralriro.Models.MessagesResult;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Utils.GuiFunctions;

import org.json.JSONObject;

public class MessagesDialog extends GTDialogFragment {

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
        // setView must come first, because setSwipeAction looks up the swipe layout and the
        // recycler view in the inflated layout.
        setView(R.layout.messages_page,inflater);
        setSwipeAction();
        postLoadAction();
        return super.onCreateView(inflater,container,savedInstanceState);

    }

    @Override
    public void setModel(Object model) {
        // Keeps a typed reference for the loading code. The cast throws ClassCastException if the
        // model is not a MessagesResult.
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
                // A refresh pull is allowed only when a scroll event reports no vertical movement:
                // dy = 0 enables it, and dy = 12 disables it.
                swipeRefreshLayout.setEnabled(dy == 0);

            }
        });
        scrollView.setOnPagerShownListener(new gtOnPagerShownListener() {
            @Override
            public void onPagerShown() {
                // The pager path keeps the current list and appends the server's next page to it.
                loadMessages(true);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh path requests from index 0 and replaces the whole model with the
                // response.
                loadMessages(false);
            }
        });
    }

    private void loadMessages(final boolean isPager)
    {

        // Triggers that arrive while a request is pending are ignored, not queued.
        if (!isLoading) {
            isLoading = true;
            // Example: with 20 messages loaded, a pager request starts at 19, and the handler
            // below removes that last entry before it appends the new page.
            startIndex = isPager ? messageResult.Messages.size() - 1 : 0;

            ((FlowActivity) getActivity()).loadMessages(startIndex, userID, messageID, false, new gtOnServerResponseListener() {
                @Override
                public void onServerResponse(Object data) {
                    // Stops the refresh spinner on both paths, including pager loads that never
                    // started it.
                    swipeRefreshLayout.setRefreshing(false);
                    if (!isPager) {
                        // A refresh replaces Messages, Images and IsCompleteList together, and
                        // setModel keeps the base class in step.
                        messageResult = new MessagesResult((JSONObject) data);
                        setModel(messageResult);
                    } else {
                        if (messageResult.Messages != null && messageResult.Messages.size() > 0)
                            messageResult.Messages.remove(messageResult.Messages.size() - 1);
                        MessagesResult newMessages = new MessagesResult((JSONObject) data);
                        // List.remove(Object) drops only the first null entry, if there is one.
                        messageResult.Messages.remove(null);
                        messageResult.Messages.addAll(newMessages.Messages);
                        messageResult.Images.addAll(newMessages.Images);
                        // Completeness is taken from the latest page alone.
                        messageResult.IsCompleteList = newMessages.IsCompleteList;
                    }
                    scrollView.getAdapter().notifyDataSetChanged();
                    // Cleared only here, once a response arrives. Until then every refresh or
                    // pager trigger is skipped.
                    isLoading = false;
                }
            });
        }
    }

    private void postLoadAction()
    {
        startIndex += messageResult.Messages.size();
        // The progress bar is hidden once the model says the list is complete, and shown
        // otherwise.
        findItemById(R.id.messagesProgressBar).setVisibility(messageResult.IsCompleteList ? View.GONE : View.VISIBLE);
        isLoading = false;
    }

    public String getUserName()
    {
        // Returns "" for a null or empty UserName. Otherwise it returns the "With" label, a space
        // and the name: "User1" gives the label followed by " User1".
        return GuiFunctions.IsNullOrEmptyString(messageResult.UserName) ? "" :  GuiFunctions.GetLabel("With") + " " + messageResult.UserName;
    }

    public void setMessageID(int chatID)
    {
        // Boxed and null until set. The value is sent as a filter with each load request.
        messageID = chatID;
    }
    public void setUserID(int userID)
    {
        this.userID = userID;
    }
}
