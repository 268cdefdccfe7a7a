/*
 * Every change (init, a new message, a removal) runs on the disk executor. It writes the database
 * first, then republishes the whole stored list by reading it back, so the LiveData mirrors the
 * database rather than being edited in place. Until init has run, observers see the empty list the
 * LiveData starts with.
 */
package evlaria.content.announcements;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import evlaria.logging.BringgLog;
import evlaria.storage.content.SdkDbStorage;
import evlaria.util.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps dispatch's messages in the database and hands the current list to the screens.
 */
public class AdminMessageStorage implements AdminMessageRepository, AdminMessageEventListener {
    private static final String TAG = "AdminMessageStorage";

    @NonNull
    private final SdkDbStorage storage;
    @NonNull
    private final Executors executors;
    @NonNull
    private final MutableLiveData<List<Message>> messages = new MutableLiveData<>(new ArrayList<>());

    public AdminMessageStorage(@NonNull SdkDbStorage storage, @NonNull Executors executors) {
        this.storage = storage;
        this.executors = executors;
    }

    /** Loads the stored messages. */
    public void init() {
        executors.disk().execute(this::publish);
    }

    @Override
    public void onNewAdminMessage(@NonNull JSONObject message) {
        executors.disk().execute(() -> {
            Message parsed = new Message(message);
            try {
                // The message is parsed and re-serialized before saving, so only id, title,
                // message and created_at are kept. A failed conversion skips both the save and the
                // republish.
                storage.saveAdminMessage(parsed.getId(), parsed.toJson());
            } catch (JSONException e) {
                BringgLog.error(TAG, "failed storing admin message, " + e);
                return;
            }
            publish();
        });
    }

    @NonNull
    @Override
    public LiveData<List<Message>> getMessages() {
        return messages;
    }

    @Override
    public void removeMessage(@NonNull Message message) {
        executors.disk().execute(() -> {
            storage.removeAdminMessage(message.getId());
            publish();
        });
    }

    private void publish() {
        List<Message> stored = new ArrayList<>();
        for (JSONObject json : storage.getAdminMessagesJson()) {
            stored.add(new Message(json));
        }
        // Uses postValue because this runs on the disk thread. Observers receive the list on the
        // main thread.
        messages.postValue(stored);
    }
}
