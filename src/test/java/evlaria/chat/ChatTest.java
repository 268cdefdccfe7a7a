/*
 * Robolectric tests of the chat layer after a full phone login against ApiFixture's server, which
 * is seeded with conversation 5 holding one message. Setup logs in with a credential listener that
 * opens the database and hands the credentials to the fixture's http client. It then starts
 * ChatProvider and waits for its ChatDataStore, and @After logs the provider out. The tests cover
 * unread tracking and its notification channel, conversation row colours, a failed send and its
 * resend, creation of task conversations, and the chat screen's input when off shift. The onShift
 * field reaches the provider through a lambda.
 */
package evlaria.chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.*;

import android.widget.*;

import androidx.lifecycle.*;

import app.chat.ui.*;

import com.galvoria.client.R;
import com.galvoria.client.chat.models.*;
import com.stfalcon.chatkit.dialogs.*;

import evlaria.account.*;
import evlaria.configuration.*;
import evlaria.configuration.resources.*;
import evlaria.chat.interfaces.*;
import evlaria.chat.models.*;
import evlaria.chat.result_receivers.*;
import evlaria.connection.*;
import evlaria.connection.http.api.*;
import evlaria.controllers.env.*;
import evlaria.models.*;
import evlaria.storage.content.*;
import evlaria.util.*;

import io.michaelrocks.libphonenumber.android.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

import java.util.*;
import android.view.*;
import com.galvoria.client.chat.activity.*;
import com.galvoria.client.chat.fragment.*;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    @Rule
    public final ApiFixture api = new ApiFixture();
    boolean onShift = true;
    ChatProvider provider;
    ChatDataStore chat;

    @Before
    public void loginAndOpenChat() throws InterruptedException {
        Context context = api.context;
        api.server.addUser(ApiFixture.DRIVER_ID, "Dana", "a@b.c", "+14155550100", "1234", "pw");
        // Conversation 5, titled "Dispatch", with one incoming message from user 3.
        api.server.addChatConversation(5, 0, "Dispatch", 3, "Sam");
        api.server.addChatMessage(5, 3, "Sam", "where are you?");
        SdkDbStorage db = new SdkDbStorage(context, api.storage);
        CredentialChangeListener credentials = new CredentialChangeListener() {
            @Override
            public void onCredentialsUpdated(String region, User user, String token, String refresh) {
                db.initDB(() -> db, user.getId(), "pw");
                // Passes the new credentials to the fixture's http client, so later chat requests
                // are sent as the logged-in user.
                api.http.onCredentialsUpdated(region, user, token, refresh);
            }

            @Override
            public void onCredentialsCleared() {
            }
        };
        EnvironmentStore store = new EnvironmentStore(api.storage);
        ConfigurationProvider configurations = new ConfigurationProvider(api.storage, new ConfigurationFetcher(api.api, api.executors),
                new ConfigurationChangeRegistry(() -> true, api.executors), new ConfigChangeNotifier());
        UserAccount account = new UserAccount(credentials, api.storage, new EndpointsFetcher(new EndpointsApiProvider(), store, api.executors),
                api.endPoints, api.api, () -> db, store, new PostLoginOperations(configurations, configurations::getConfiguration,
                new ResourcesRepository(context, api.executors, api.storage, api.api)),
                new EnvironmentManager(store, api.endPoints), api.executors);
        LoginSupervisor login = new LoginSupervisor(account, new DeviceCountryUtil(context, PhoneNumberUtil.createInstance(context)), credentials);
        login.loginWithPhone("+14155550100", "1234", new LoginCallback() {
            @Override
            public void onLoginSuccess(User user) {
            }

            @Override
            public void onLoginFailed(LoginError error) {
                fail(error.name());
            }
        });
        provider = new ChatProvider(context, null, () -> onShift, null, null, null, login, api.http, api.executors);
        provider.init("hash");
        // The chat data arrives asynchronously after init, so setup waits for it before reading
        // it.
        ApiFixture.await(() -> provider.getChatLiveData().getValue() != null);
        chat = provider.getChatLiveData().getValue();
    }

    @After
    public void logout() {
        provider.logout();
    }

    @Test
    public void conversationsLoadWithUnreadMessagesClearedWhenRead() throws InterruptedException {
        List<ChatConversation> conversations = chat.conversations().getValue();
        assertEquals(1, conversations.size());
        assertEquals("where are you?", conversations.get(0).getLastMessage().getPayload().getText());
        // The unread map is keyed by conversation, and conversation 5 has its one seeded message
        // unread.
        assertEquals(1, chat.unreadConversations().getValue().get(conversations.get(0)).size());

        // Setup must have created a "chat" notification channel.
        assertNotNull(api.context.getSystemService(NotificationManager.class).getNotificationChannel("chat"));
        chat.markAsRead(5);
        // The cleared unread state is posted to the main looper, so it shows only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(chat.unreadConversations().getValue().isEmpty());
    }

    @Test
    public void conversationRowsShowUnreadState() {
        DialogsListAdapter<ChatConversationWrapper> adapter =
                new DialogsListAdapter<>(R.layout.item_chat_conversation, ConversationViewHolder.class);
        ChatConversation conversation = chat.conversations().getValue().get(0);
        adapter.setItems(List.of(new ChatConversationWrapper(conversation, "Dispatch")));
        // A parent view is needed to inflate the row layout.
        FrameLayout parent = new FrameLayout(api.context);
        DialogsListAdapter.DialogViewHolder<ChatConversationWrapper> row = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(row, 0);
        TextView date = row.itemView.findViewById(R.id.dialogDate);
        TextView name = row.itemView.findViewById(R.id.dialogName);
        assertEquals("Dispatch", name.getText().toString());
        // An unread conversation shows its date in the chat accent colour. After unreadCount is
        // set to 0 and the row is bound again, the date turns dark grey.
        assertEquals(api.context.getColor(R.color.chat_accent_color), date.getCurrentTextColor());
        assertFalse(date.getText().toString().isEmpty());

        conversation.unreadCount = 0;
        adapter.onBindViewHolder(row, 0);
        assertEquals(api.context.getColor(R.color.dark_grey_transparent), date.getCurrentTextColor());
    }

    @Test
    public void failedMessageIsKeptAndResent() throws InterruptedException {
        LiveData<List<ChatMessage>> messages = chat.messages(5);
        ChatMessage message = new ChatMessage(5, "on my way");
        // While the server refuses requests, the send fails and the message at index 1, after the
        // seeded one, is marked FAILED.
        api.server.unavailable = true;
        chat.sendMessage(message);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ChatMessage.State.FAILED, messages.getValue().get(1).getState());

        api.server.unavailable = false;
        // Sending the same message again once the server is back turns index 1 to SENT under the
        // user's display name. The server then holds two messages for conversation 5.
        chat.sendMessage(message);
        shadowOf(Looper.getMainLooper()).idle();
        ChatMessage sent = messages.getValue().get(1);
        assertEquals(ChatMessage.State.SENT, sent.getState());
        assertEquals("Dana", sent.getAuthor().getDisplayName());
        assertEquals(2, api.server.chatMessagesByConversation.get(5L).size());
        // A new ChatConversation with id 5 finds the same unread entry, which still has one
        // message.
        assertTrue(chat.unreadConversations().getValue().get(new ChatConversation(5, 0, null, List.of())).size() == 1);
    }

    @Test
    public void taskConversationIsCreatedOnceAndLogoutDropsTheChat() throws InterruptedException {
        // Asking for task 77's conversation creates a second conversation on the server.
        LiveData<ConversationResult> live = chat.taskConversation(77);
        shadowOf(Looper.getMainLooper()).idle();
        ConversationResult result = live.getValue();
        assertEquals(ConversationResult.State.CREATED, result.getState());
        assertEquals(77, result.getConversation().getTaskId());
        assertEquals(2, api.server.chatConversations.size());

        // With the server down, task 78's conversation fails to create. Asking again after the
        // server returns answers CREATING before the looper runs.
        api.server.unavailable = true;
        LiveData<ConversationResult> failed = chat.taskConversation(78);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConversationResult.State.FAILED_TO_CREATE, failed.getValue().getState());
        api.server.unavailable = false;
        assertEquals(ConversationResult.State.CREATING, chat.taskConversation(78).getValue().getState());

        // Logs out inside the test to check that the chat live data is cleared; @After calls
        // logout again afterwards.
        logout();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(provider.getChatLiveData().getValue());
    }

    @Test
    public void chatScreenOffShiftHidesTheInputAndAsksToStartAShift() {
        // Opens the chat screen on conversation 5 through its open-conversation action; setup()
        // takes the activity through create, start and resume.
        ChatActivity activity = Robolectric.buildActivity(
                ChatActivity.class,
                new Intent(api.context, ChatActivity.class)
                        .setAction(ChatActivity.ACTION_OPEN_CONVERSATION)
                        .putExtra("conversation_id", 5L)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ChatMessagesFragment messages = (ChatMessagesFragment)
                activity.getSupportFragmentManager().findFragmentByTag("messages_fragment");
        // The message input is hidden, and the notification view shows the start-shift text.
        assertEquals(View.GONE, messages.inputView.getVisibility());
        assertEquals(View.VISIBLE, messages.notificationView.getVisibility());
        assertEquals(api.context.getString(R.string.chat_start_shift_notification), messages.notificationView.getText().toString());
    }
}
