package evlaria.content.announcements;

import static org.junit.Assert.*;

import android.content.*;

import evlaria.*;
import evlaria.storage.content.*;
import evlaria.storage.kvs.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class AdminMessageStorageTest {

    @Test
    public void dispatchMessagesAreKeptListedAndRemoved() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SDKExecutors executors = new SDKExecutors(Runnable::run, Runnable::run, Runnable::run, Runnable::run);
        SdkDbStorage db = new SdkDbStorage(context, new BringgKeyValueStorage(context, executors.mainThread()));
        assertTrue(db.initDB(() -> db, 4, "pw"));
        AdminMessageStorage storage = new AdminMessageStorage(db, executors);
        storage.onNewAdminMessage(new JSONObject("{\"id\":2,\"title\":\"Road closed\",\"message\":\"Use 5th\"}"));
        storage.onNewAdminMessage(new JSONObject("{\"id\":3,\"message\":\"Lunch\"}"));

        AdminMessageStorage restarted = new AdminMessageStorage(db, executors);
        restarted.init();
        ShadowLooper.idleMainLooper();
        assertEquals(2, restarted.getMessages().getValue().size());
        assertEquals("Use 5th", restarted.getMessages().getValue().get(0).getText());

        restarted.removeMessage(restarted.getMessages().getValue().get(0));
        ShadowLooper.idleMainLooper();
        assertEquals(3, restarted.getMessages().getValue().get(0).getId());
        assertEquals(1, db.getAdminMessagesJson().size());
    }
}
