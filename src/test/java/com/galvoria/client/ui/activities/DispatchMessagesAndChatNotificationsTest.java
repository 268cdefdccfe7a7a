/*
 * Robolectric tests of chat notifications, the chat screen's message observers and dispatch
 * messages on the task list, against the fake server of DriverOnServerTest. setUp seeds
 * conversation 5 with one unread message before login, so the first sync already has something
 * unread. One test follows the notification from posting, to removal on read, to posting again for
 * a new message. The others check that message observers follow the fragment's view and that a
 * dispatch message stays listed until removed.
 */
package com.galvoria.client.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.view.*;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.*;
import androidx.recyclerview.widget.*;

import com.galvoria.client.*;
import com.galvoria.client.chat.activity.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

import evlaria.chat.interfaces.*;
import evlaria.connection.http.api.*;

import server.*;

@RunWith(RobolectricTestRunner.class)
public class DispatchMessagesAndChatNotificationsTest extends DriverOnServerTest {

    @Before
    public void setUp() throws Exception {
        server.addChatConversation(5, 0, "Dispatch", 3, "Sam");
        server.addChatMessage(5, 3, "Sam", "where are you?");
        // Login comes after the server is seeded, so the first chat sync finds the unread message.
        logIn();
    }

    @Test
    public void anUnreadConversationIsPostedUntilReadAndAgainForANewMessage() throws Exception {
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        ApiFixture.await(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        assertNotNull(app.chatNotificationHelper);
        ChatDataStore chat = client.chatLiveData().getValue();
        chat.markAsRead(5);
        // Marking the conversation as read removes its notification.
        ApiFixture.await(() -> shadowOf(notifications).getAllNotifications().isEmpty());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        server.addChatMessage(5, 3, "Sam", "still there?");
        ((evlaria.chat.ChatStore) chat).sync();
        ApiFixture.await(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        // The notification is posted with tag conversation_message_notification and the
        // conversation id 5 as its id.
        assertNotNull(shadowOf(notifications).getNotification("conversation_message_notification", 5));
    }

    @Test
    public void theChatScreenObservesItsMessagesWhileItsViewLives() throws Exception {
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class)
                .setAction(ChatActivity.ACTION_OPEN_CONVERSATION).putExtra("conversation_id", 5L)).setup().get();
        Fragment messages = activity.getSupportFragmentManager().findFragmentByTag("messages_fragment");
        LiveData<?> live = client.chatLiveData().getValue().messages(5);
        // Detaching the fragment destroys its view, and with it the observer on conversation 5's
        // messages.
        activity.getSupportFragmentManager().beginTransaction().detach(messages).commitNow();
        assertFalse(live.hasObservers());
        // Attaching it again creates a new view, which observes the messages again.
        activity.getSupportFragmentManager().beginTransaction().attach(messages).commitNow();
        assertTrue(live.hasObservers());
    }

    @Test
    public void dispatchMessagesShowOnTheTaskListUntilRemoved() throws Exception {
        // The dispatch message is pushed through the listener that handles admin messages.
        client.getAdminMessageEventListener().onNewAdminMessage(new JSONObject("{\"id\":4,\"title\":\"Depot\",\"message\":\"Closed at noon\"}"));
        TaskListActivity activity = taskList();
        RecyclerView list = activity.findViewById(R.id.admin_messages);
        ApiFixture.await(() -> list.getVisibility() == View.VISIBLE);
        // The list needs a layout pass before its rows exist as children.
        TaskListScreenTest.layOut(list);
        assertEquals("Depot", ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.adminMessageTitle)).getText().toString());

        // Removing the only message hides the list and empties the repository.
        list.getChildAt(0).findViewById(R.id.adminMessageRemove).performClick();
        ApiFixture.await(() -> list.getVisibility() == View.GONE);
        assertEquals(View.GONE, list.getVisibility());
        assertTrue(client.getAdminMessageRepository().getMessages().getValue().isEmpty());
    }
}
