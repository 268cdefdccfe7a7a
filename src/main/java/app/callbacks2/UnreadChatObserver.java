/*
 * Forwards LiveData changes to one of four targets, chosen by the constructor used and recorded as
 * a kind code. For the chat notification helper, it turns a map of unread conversations into one
 * notification per conversation plus a group summary. It also cancels the notifications of
 * conversations that are no longer unread, and uses the helper's count map to skip conversations
 * whose unread count has not changed. The other branches load the driver image after a successful
 * upload, close or show the mass-cancel UI for canceled tasks, and store the current break on a
 * waypoint fragment.
 */
package app.callbacks2;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import com.galvoria.client.R;
import com.galvoria.client.chat.activity.ChatActivity;
import com.galvoria.client.chat.data.ChatDataLoaderUtil;
import com.galvoria.client.content.res.BringgResources;
import com.galvoria.client.ui.activities.DrawerActivity;
import com.galvoria.client.ui.activities.TaskListActivity;
import com.galvoria.client.ui.fragments.WayPointFragment;
import com.galvoria.client.ui.fragments.tasks.canceled.MassCancelFragment;

import evlaria.chat.models.ChatConversation;
import evlaria.chat.models.ChatMessage;
import evlaria.chat.models.ChatUser;
import evlaria.content.tasks.CanceledTask;
import evlaria.driver.model.result.ImageUploadResult;
import evlaria.models.Break;
import evlaria.util.SortDirection;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import app.dispatch.ActionRunnable;

/**
 * Observer for unread chats, image uploads, canceled tasks and breaks, chosen by the constructor used.
 */
public final class UnreadChatObserver implements Observer {
    /**
     * 0 means the chat notification helper, 1 the drawer activity and 2 the task list activity;
     * any other value means the waypoint fragment.
     */
    public final int kind;
    public final Object target;

    public UnreadChatObserver(DrawerActivity target) {
        this.kind = 1;
        this.target = target;
    }

    public UnreadChatObserver(TaskListActivity target) {
        this.kind = 2;
        this.target = target;
    }

    public UnreadChatObserver(WayPointFragment target) {
        this.kind = 3;
        this.target = target;
    }

    public UnreadChatObserver(ChatNotificationHelper target) {
        this.kind = 0;
        this.target = target;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onChanged(Object arg) {
        switch (kind) {
            case 0:
                //Unread chats.
                ChatNotificationHelper helper = (ChatNotificationHelper) target;
                // Each key is a conversation and each value holds its unread messages; a null or
                // empty value is skipped when notifications are built below.
                Map<ChatConversation, Collection<ChatMessage>> unread = (Map<ChatConversation, Collection<ChatMessage>>) arg;

                // Every notification in this branch uses the same tag. A conversation's
                // notification uses its ID cast to int, and the group summary uses ID 0.
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(helper.context);

                //No unread chats, clear any old notifications.
                if (unread.size() == 0) {
                    //Clear all conversations
                    for (long conversationId : helper.conversationCounts.keySet()) {
                        // A notification is found by tag plus ID, so the stored conversation ID
                        // cast to int matches the one used when it was posted.
                        notificationManager.cancel("conversation_message_notification", (int) conversationId);
                        // ID 0 is the group summary posted at the end of the non-empty branch.
                        notificationManager.cancel("conversation_message_notification", 0);
                    }
                    // Read conversations are forgotten, so a new message in one is posted again.
                    helper.conversationCounts.clear();
                } else {
                    //Check if any conversation has been removed.
                    Set<Long> removedConversations = new HashSet<>();

                    // Stale IDs are gathered first and removed in a second loop, because removing
                    // from the count map while walking its key set would throw a concurrent
                    // modification exception. Example: counts hold IDs 5 and 9 and the unread map
                    // holds only 9, so 5 is collected, dropped and cancelled.
                    for (long key : helper.conversationCounts.keySet()) {
                        boolean remove = true;
                        for (ChatConversation conversation : unread.keySet()) {
                            if (conversation.getId() == key) {
                                remove = false;
                                break;
                            }
                        }

                        if (remove) {
                            removedConversations.add(key);
                        }
                    }

                    //Remove all old notifications.
                    for (Long id : removedConversations) {
                        helper.conversationCounts.remove(id);
                        // The double cast unboxes the Long before narrowing it to int, which
                        // matches the ID used when the notification was posted.
                        notificationManager.cancel("conversation_message_notification", (int) (long) id);
                    }

                    //Calculate the counts.
                    //Conversations count, for summary push.
                    int totalCount = unread.size();

                    // Adds up the size of every non-empty message collection, including
                    // conversations skipped below because their count is unchanged or they lack an
                    // author name or text. The summary therefore reports all unread messages.
                    int totalMessageCount = 0;
                    // Goes up once for each notification posted and serves as its sort key, so
                    // notifications follow the descending order returned by sortConversations.
                    int notificationId = 0;

                    for (ChatConversation conversation : ChatConversation.sortConversations(unread.keySet(), SortDirection.DESCENDING)) {
                        //Count of messages.
                        int messageCount;
                        //Array list of messages to show.
                        Collection<ChatMessage> messages = unread.get(conversation);

                        //Don't send empty conversations here.
                        if (messages == null || messages.isEmpty()) {
                            continue;
                        }

                        messageCount = messages.size();

                        totalMessageCount += messageCount;

                        //Conversation ID, also used as the notification ID.
                        long conversationId = conversation.getId();

                        //Check if the message count has changed from before.
                        Integer lastCount = helper.conversationCounts.get(conversationId);

                        // A conversation is posted again only if it is new to the count map or its
                        // count has changed. Example: a stored 2 and a current 3 repost it, while
                        // a stored 3 and a current 3 leave the old notification as it is.
                        if (lastCount == null || messageCount != lastCount) {
                            //Get the last message to display latest update.
                            ChatMessage lastMessage = conversation.getLastMessage();

                            // The author and text shown come from the conversation's last message
                            // and not from the unread collection; the expanded style below lists
                            // the unread messages themselves.
                            if (lastMessage != null) {
                                ChatUser user = lastMessage.getAuthor();

                                if (user != null) {
                                    String authorName = user.getDisplayName();

                                    if (TextUtils.isEmpty(authorName)) {
                                        // A last author with no display name skips the whole
                                        // conversation and leaves its count unrecorded, so the
                                        // next emission tries again.
                                        continue;
                                    }

                                    //Get the text.
                                    String text = lastMessage.getPayload().getText();

                                    // With no text, no notification is posted and the count stays
                                    // unrecorded.
                                    if (!TextUtils.isEmpty(text)) {
                                        //Store the last shown count, if the conversation has a name.
                                        String title = ChatDataLoaderUtil.getConversationName(conversation, helper.taskProvider);

                                        if (!TextUtils.isEmpty(title)) {
                                            // Only a named conversation's count is stored, so an
                                            // unnamed one is rebuilt and posted again on every
                                            // emission even when its count is the same.
                                            helper.conversationCounts.put(conversationId, messageCount);
                                        }

                                        //Create the style object.
                                        boolean multiChat = conversation.isGroupConversation();
                                        // The style's own person is the last message's author, and
                                        // its title and group flag come from the conversation.
                                        NotificationCompat.MessagingStyle style = new NotificationCompat.MessagingStyle(helper.toPerson(lastMessage.getAuthor()))
                                                .setConversationTitle(title)
                                                .setGroupConversation(multiChat);

                                        //Build the messaging style.
                                        for (ChatMessage message : ChatMessage.sortMessages(messages, SortDirection.ASCENDING)) {
                                            ChatUser author = message.getAuthor();

                                            // A message with no author, no text or no server
                                            // timestamp leaves this null and is left out of the
                                            // style, but it still counts in messageCount.
                                            NotificationCompat.MessagingStyle.Message pushMessage = null;

                                            if (author != null) {
                                                String content = message.getPayload().getText();

                                                if (!TextUtils.isEmpty(content)) {
                                                    //Get the timestamp.
                                                    Date date = message.getServerTimestamp();

                                                    if (date != null) {
                                                        pushMessage = new NotificationCompat.MessagingStyle.Message(content, date.getTime(), helper.toPerson(author));
                                                    }
                                                }
                                            }

                                            if (pushMessage != null) {
                                                style.addMessage(pushMessage);
                                            }
                                        }

                                        //Build the intent that shows the conversation.
                                        Intent action = new Intent(helper.context, ChatActivity.class)
                                                .setAction("open_conversation")
                                                .putExtra("conversation_id", conversation.getId())
                                                .putExtra("title", title)
                                                .putExtra("taskId", conversation.getTaskId())
                                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                        // The request code is the conversation ID cast to int, so
                                        // each conversation gets its own pending intent, and
                                        // FLAG_UPDATE_CURRENT replaces the extras of an earlier
                                        // one with the same code.
                                        PendingIntent pendingIntent = PendingIntent.getActivity(helper.context, (int) conversationId, action, PendingIntent.FLAG_UPDATE_CURRENT);

                                        // The title goes first. Example: title "Route 7", author
                                        // "Ann", text "Hi" and count 2 give "Route 7: Ann: Hi  (+1
                                        // messages)".
                                        String tickerText = new StringBuilder(title)
                                                .append(": ")
                                                .append(helper.buildNotificationText(authorName, text, messageCount))
                                                .toString();

                                        //Build and show the notification.
                                        Notification notification = new NotificationCompat.Builder(helper.context, "chat")
                                                .setSmallIcon(R.drawable.shortcut_message)
                                                .setContentTitle(authorName)
                                                .setContentText(helper.buildNotificationText(authorName, text, messageCount))
                                                .setContentInfo(new StringBuilder("+").append(messageCount).toString())
                                                .setSubText(messageCount > 1
                                                        ? new StringBuilder(title).append(" (").append(messageCount).append(" messages").append(")")
                                                        : new StringBuilder(title))
                                                .setGroup("com.galvoria.client.chat.INCOMING_CHAT_MESSAGES")
                                                .setStyle(style)
                                                .setPriority(NotificationCompat.PRIORITY_MAX)
                                                .setTicker(tickerText)
                                                .setSortKey(String.valueOf(notificationId++))
                                                .setContentIntent(pendingIntent)
                                                .build();

                                        // Posting with the same tag and conversation ID replaces
                                        // this conversation's earlier notification instead of
                                        // adding a new one. The content info shows "+" and the
                                        // count, and the subtext adds "(N messages)" only when the
                                        // count is above one.
                                        notificationManager.notify("conversation_message_notification", (int) conversationId, notification);
                                    }
                                }
                            }
                        }
                    }

                    //Notification summary push.
                    //Create the pending intent, which opens the chat's activity.
                    Intent action = new Intent(helper.context, ChatActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Every summary uses request code 0, so FLAG_UPDATE_CURRENT keeps reusing one
                    // pending intent, which opens the chat activity without conversation extras.
                    PendingIntent pendingIntent = PendingIntent.getActivity(helper.context, 0, action, PendingIntent.FLAG_UPDATE_CURRENT);

                    //Create the notification.
                    NotificationCompat.Builder summaryBuilder = new NotificationCompat.Builder(helper.context, "chat")
                            .setSmallIcon(R.drawable.shortcut_message)
                            .setGroup("com.galvoria.client.chat.INCOMING_CHAT_MESSAGES")
                            .setContentIntent(pendingIntent)
                            .setGroupSummary(true);

                    //Show the unread messages summary as the group's summary notification.
                    boolean singleText = false;
                    //Get the message text.
                    Set<ChatConversation> conversations = unread.keySet();
                    //If just 1 conversation, show the message instead of the summary one.
                    if (conversations.size() == 1) {
                        // With exactly one unread conversation, the summary shows that
                        // conversation's first message that has both an author and text. Messages
                        // are taken in collection order, not sorted, and the whole collection size
                        // sets the +N suffix.
                        ChatConversation conversation = conversations.iterator().next();

                        String conversationName = ChatDataLoaderUtil.getConversationName(conversation, helper.taskProvider);
                        Collection<ChatMessage> list = unread.get(conversation);
                        if (list != null) {
                            for (ChatMessage message : list) {
                                //Get the user details.
                                ChatUser author = message.getAuthor();
                                String messageText = message.getPayload().getText();

                                if (author == null || TextUtils.isEmpty(messageText)) {
                                    continue;
                                }

                                // This is set only when a usable message is found, so a single
                                // conversation with no author or text falls back to the generic
                                // summary below.
                                singleText = true;

                                summaryBuilder.setContentTitle(new StringBuilder(conversationName).append(": "))
                                        .setContentText(helper.buildNotificationText(author.getDisplayName(), messageText, list.size()));
                                break;
                            }
                        }
                    }

                    //Set summary notification text.
                    if (!singleText) {
                        // Example: unread counts of 3 and 2 in two conversations give "5 new
                        // messages from 2 conversations". totalCount counts every map key,
                        // including keys whose collections were empty.
                        summaryBuilder.setContentTitle("Unread messages")
                                .setContentText(new StringBuilder(String.valueOf(totalMessageCount))
                                        .append(" new messages from ")
                                        .append(totalCount)
                                        .append(" conversations"));
                    }

                    // The summary is posted again on every non-empty emission, even when no
                    // conversation notification changed.
                    notificationManager.notify("conversation_message_notification", 0, summaryBuilder.build());
                }
                break;
            case 1:
                //Driver image upload result.
                DrawerActivity activity = (DrawerActivity) target;
                ImageUploadResult result = (ImageUploadResult) arg;

                //Load the image if the upload was successful.
                if (result instanceof ImageUploadResult.Success) {
                    // Any result other than Success leaves the header image as it is.
                    activity.drawerHeader.loadDriverImage(((ImageUploadResult.Success) result).getImageUrl());
                }
                break;
            case 2:
                //Canceled tasks results.
                TaskListActivity taskListActivity = (TaskListActivity) target;
                List<CanceledTask> canceledTasks = (List<CanceledTask>) arg;

                //All tasks have been removed or dismissed, remove the mass cancel fragment.
                if (canceledTasks.isEmpty()) {
                    //Close the mass canceled window, it's not needed anymore.
                    List<Fragment> fragments = new LinkedList<>();
                    // Every attached MassCancelFragment is gathered first and then removed in one
                    // removeFragments call, so the manager is not changed while its fragment list
                    // is walked.
                    FragmentManager fragmentManager = taskListActivity.getSupportFragmentManager();
                    for (Fragment fragment : fragmentManager.getFragments()) {
                        if (fragment instanceof MassCancelFragment) {
                            fragments.add(fragment);
                        }
                    }

                    //Dismiss it.
                    taskListActivity.removeFragments(fragmentManager, fragments);
                } else {
                    //Show the mass cancelled dialog, or the top notification.
                    if (taskListActivity.getConfigProvider().getConfiguration().isAutoDispatch()) {
                        //Only show it while the view is attached.
                        TextView view = taskListActivity.topNotificationView;
                        // A view with no handler is treated as detached and nothing is shown, and
                        // a null view is handled the same way.
                        Handler handler = view == null ? null : view.getHandler();

                        if (handler != null) {
                            //Display message about changes.
                            taskListActivity.topNotificationView.setVisibility(View.VISIBLE);
                            // Exactly one canceled task shows its external order ID; two or more
                            // show the count instead.
                            String text = canceledTasks.size() == 1 ?
                                    BringgResources.INSTANCE.getStringFormat(R.string.order_canceled_message)
                                            .with("order_id", canceledTasks.get(0).getTask().getExternalId())
                                            .format() :
                                    BringgResources.INSTANCE.getStringFormat(R.string.orders_removed)
                                            .with("order_count", Integer.valueOf(canceledTasks.size()))
                                            .format();

                            taskListActivity.topNotificationView.setText(text);

                            //Hide it after 5 seconds.
                            handler.postDelayed(new ActionRunnable(taskListActivity), TimeUnit.SECONDS.toMillis(5));
                        }
                    } else {
                        //Open the fragment.
                        MassCancelFragment.show(taskListActivity.getSupportFragmentManager());
                    }
                }
                break;
            default:
                //Breaks results.
                WayPointFragment wayPointFragment = (WayPointFragment) target;
                // The emitted value is stored as it is, with no null check, and replaces any
                // earlier break.
                wayPointFragment.currentBreak = (Break) arg;
                break;
        }
    }
}
