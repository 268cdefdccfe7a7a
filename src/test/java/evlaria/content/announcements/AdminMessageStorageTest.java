/*
 * Verifies that admin messages written by one AdminMessageStorage are reloaded by a second
 * instance on the same database. Removing a message must update both the list and the stored rows.
 */
package evlaria.content.announcements;

import static org.junit.Assert.*;

import evlaria.connection.http.api.*;
import evlaria.storage.content.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class AdminMessageStorageTest {
    @Rule
    public ApiFixture fx = new ApiFixture();

    @Test
    public void dispatchMessagesAreKeptListedAndRemoved() throws Exception {
        SdkDbStorage db = fx.db();
        AdminMessageStorage storage = new AdminMessageStorage(db, fx.executors);
        storage.onNewAdminMessage(new JSONObject("{\"id\":2,\"title\":\"Road closed\",\"message\":\"Use 5th\"}"));
        storage.onNewAdminMessage(new JSONObject("{\"id\":3,\"message\":\"Lunch\"}"));

        // A fresh instance over the same database stands in for an app restart. Its init loads
        // what the first one saved.
        AdminMessageStorage restarted = new AdminMessageStorage(db, fx.executors);
        restarted.init();
        // The message list is a LiveData updated through the main looper, so the looper is idled
        // before each read.
        ShadowLooper.idleMainLooper();
        assertEquals(2, restarted.getMessages().getValue().size());
        assertEquals("Use 5th", restarted.getMessages().getValue().get(0).getText());

        // Removing message 2 must leave message 3 first in the list and one row in the database.
        restarted.removeMessage(restarted.getMessages().getValue().get(0));
        ShadowLooper.idleMainLooper();
        assertEquals(3, restarted.getMessages().getValue().get(0).getId());
        assertEquals(1, db.getAdminMessagesJson().size());
    }
}
