/*
 * Forwards LiveData changes to one of three targets, chosen by the constructor used and recorded
 * as a kind code. For the application object, the emitted value is a chat data store: the object
 * gets a chat notification helper while a store is present and loses it when the value is null.
 * For the activity and the adapter, the emitted collection is passed straight through.
 */
package app.callbacks2;

import androidx.lifecycle.Observer;

import com.galvoria.client.controllers.BringgApp;
import com.galvoria.client.ui.activities.CustomBarActivity;
import com.galvoria.client.ui.adapters.AdminMessageAdapter;

import evlaria.chat.interfaces.ChatDataStore;

import java.util.Collection;

/**
 * Observer for the chat data store and message collection changes.
 */
public final class ChatAdminObserver implements Observer {
    /**
     * 0 means the application object, 1 the activity, and any other value the admin message
     * adapter; each constructor sets it once and onChanged reads it.
     */
    public final int kind;
    public final Object target;

    public ChatAdminObserver(BringgApp target) {
        this.kind = 0;
        this.target = target;
    }

    public ChatAdminObserver(CustomBarActivity target) {
        this.kind = 1;
        this.target = target;
    }

    public ChatAdminObserver(AdminMessageAdapter target) {
        this.kind = 2;
        this.target = target;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onChanged(Object arg) {
        switch (kind) {
            case 0:
                //Enable/Disable the chat notifications.
                BringgApp app = (BringgApp) target;
                ChatDataStore dataStore = (ChatDataStore) arg;

                if (dataStore != null) {
                    //Initialize the helper.
                    if (app.chatNotificationHelper == null) {
                        // The null check above stops repeated non-null emissions from building a
                        // second helper, whose constructor would register another forever-observer
                        // on the store's unread conversations.
                        app.chatNotificationHelper = new ChatNotificationHelper(app, dataStore);
                    }
                } else {
                    //Clear the helper.
                    app.chatNotificationHelper = null;
                }
                break;
            case 1:
                //Pass the changed collection to the activity.
                CustomBarActivity.onCollectionChanged((CustomBarActivity) target, (Collection) arg);
                break;
            default:
                //Callback for admin messages for the target adapter.
                ((AdminMessageAdapter) target).setMessages((Collection) arg);
                break;

        }
    }
}
