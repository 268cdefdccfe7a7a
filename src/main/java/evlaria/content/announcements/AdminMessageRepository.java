package evlaria.content.announcements;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import java.util.List;

/** The messages dispatch sent to the driver, newest last. */
public interface AdminMessageRepository {

    @NonNull
    LiveData<List<Message>> getMessages();

    void removeMessage(@NonNull Message message);
}
