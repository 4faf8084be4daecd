/*
 * Tests messaging opened from the "messages" link: the conversation with the coach, a reply the
 * coach sees, a reply to a meeting message that reaches the meeting hub, and loading older
 * messages. open() signs in and launches the link, and await() waits for a fragment's view. row()
 * scrolls a list to find a row by its text. reply() sends from a row's reply button and waits for
 * the sent toast. The coach's side is checked either by opening the app as the coach or through an
 * App.Peer hub connection.
 */
package com.ralriro.ralriro;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.ralriro.ralriro.Messages.MessagesDialog;
import com.ralriro.ralriro.Messages.MessagesPage;
import com.ralriro.ralriro.Messages.NewMessageDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Messages from the "messages" link: the conversation, and replies that reach the other user. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /** Waits for a fragment of that class to show its view. */
    static <T extends Fragment> T await(FragmentActivity a, Class<T> cls) {
        App.idle(() -> App.fragment(a, cls) != null && App.fragment(a, cls).getView() != null, 20000);
        assertNotNull(cls.getSimpleName() + " not shown", App.fragment(a, cls));
        // A fixed extra half second after the view appears, so content loaded after creation is in
        // place before callers read it.
        App.idle(() -> false, 500);
        return App.fragment(a, cls);
    }

    static FragmentActivity open(String email, String password) throws Exception {
        App.signIn(email, password);
        App app = new App();
        app.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/messages")));
        return (FragmentActivity) app.follow(30000);
    }

    /** Scrolls the list until a row holding the text shows, and returns that row. */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolls one position at a time so each row is bound in turn, because only bound
            // children can be searched.
            list.scrollToPosition(i);
            App.idle(() -> false, 200);
            for (int c = 0; c < list.getChildCount(); c++)
                if (App.withText(list.getChildAt(c), text) != null) return list.getChildAt(c);
        }
        // Returns null when no row holds the text after the whole list has been passed.
        return null;
    }

    /** The applicant's conversation with the coach, opened from the messages page. */
    static MessagesDialog conversation(FragmentActivity a) {
        MessagesPage page = await(a, MessagesPage.class);
        assertNotNull(App.withText(page.getView(), "Dana Levi"));
        page.getView().findViewById(R.id.messageClickableLayout).performClick();
        return await(a, MessagesDialog.class);
    }

    static String reply(FragmentActivity a, View row, String content) {
        row.findViewById(R.id.btReply).performClick();
        View v = await(a, NewMessageDialog.class).getView();
        // Returns the dialog's full text so callers can check its recipient line.
        String to = App.text(v);
        EditText text = v.findViewById(R.id.Content);
        text.requestFocus();
        text.setText(content);
        v.findViewById(R.id.btSendMessage).performClick();
        App.idle(() -> "Your message was sent".equals(ShadowToast.getTextOfLatestToast()), 20000);
        // Asserting after the wait makes a timeout fail with the latest toast text shown.
        assertEquals("Your message was sent", ShadowToast.getTextOfLatestToast());
        return to;
    }

    @Test
    public void replyReachesTheCoach() throws Exception {
        FragmentActivity a = open("applicant@example.com", "applicant123");
        RecyclerView list = conversation(a).getView().findViewById(R.id.Messages);
        assertNotNull(row(list, "Thanks Dana! I will send it tonight."));
        // nanoTime makes the content unique, so the coach's page can only match this run's
        // message.
        String content = "Resume attached " + System.nanoTime();
        assertTrue(reply(a, row(list, "looking forward to our session"), content).contains("To: Dana Levi"));

        // Opens the app again as the coach, and the new message must appear on the coach's
        // messages page.
        MessagesPage coachPage = await(open("coach@example.com", "coach123"), MessagesPage.class);
        assertNotNull(App.withText(coachPage.getView(), content));
    }

    @Test
    public void meetingReplyGoesThroughTheHub() throws Exception {
        App.Peer coach = new App.Peer("coach@example.com", "coach123");
        // The coach joins meeting 7001's hub before the reply is sent, so the broadcast can reach
        // it.
        coach.join(7001, false);
        FragmentActivity a = open("applicant@example.com", "applicant123");
        RecyclerView list = conversation(a).getView().findViewById(R.id.Messages);
        String content = "On my way " + System.nanoTime();
        reply(a, row(list, "See you in the meeting room."), content);
        App.idle(() -> coach.got("BroadcastMessage", "Content", content) != null, 20000);
        // The peer is closed before the final assert, so it is released even when that assert
        // fails.
        coach.close();
        assertNotNull(coach.got("BroadcastMessage", "Content", content));
    }

    @Test
    public void loadMoreRowFetchesTheOlderMessages() throws Exception {
        String email = "many" + System.nanoTime() + "@example.com";
        // Registers a new user and keeps only the digits of the answer, which the test uses as the
        // new user's id.
        String id = new App.Peer(email, "pass123").post("/Api/Account/RegisterPostPartial", "emailAddress=" + email + "&password=pass123").replaceAll("\\D", "");
        App.Peer coach = new App.Peer("coach3@example.com", "coach123");
        // Twenty-one notes are sent 2 ms apart, so their send times differ and their order is
        // fixed.
        for (int i = 1; i <= 21; i++) {
            coach.post("/Api/Messages/SaveMessage", "toUserID=" + id + "&content=Note+%23" + i + ".");
            Thread.sleep(2);
        }
        FragmentActivity a = open(email, "pass123");
        MessagesPage page = await(a, MessagesPage.class);
        page.getView().findViewById(R.id.messageClickableLayout).performClick();
        RecyclerView list = await(a, MessagesDialog.class).getView().findViewById(R.id.Messages);
        // Note #1. is the oldest, so finding it shows the older messages were loaded into the
        // list.
        assertNotNull(row(list, "Note #1."));
    }
}
