/*
 * Exercises storage on the Robolectric application: DatabasePasswordProvider creating and reading
 * a per-user password, SdkDbStorage opening the user database with it and keeping a user and a
 * persisted log line, and the two clears, one of which keeps logs. It also covers key-value wipes
 * that spare listed keys. Both tests share one BringgKeyValueStorage, which the password provider
 * and the database are given too.
 */
package evlaria.storage;

import static org.junit.Assert.*;

import android.content.*;

import org.robolectric.*;

import evlaria.*;
import evlaria.logging.logger.*;
import evlaria.models.*;
import evlaria.storage.content.*;
import evlaria.storage.db.encrypt.*;
import evlaria.storage.kvs.*;

import org.junit.*;
import org.junit.runner.*;

@RunWith(RobolectricTestRunner.class)
public class SdkStorageTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final BringgKeyValueStorage kvs = new BringgKeyValueStorage(context, new SDKExecutors().mainThread());

    @Test
    public void userDatabaseOpensWithItsPasswordKeepsUserAndLogs() throws Exception {
        DatabasePasswordProvider passwords = new DatabasePasswordProvider(context, kvs);
        // No password exists yet for user 7; once created, the same value is read back.
        assertEquals("", passwords.getPassword(7));
        String password = passwords.createPassword(7);
        assertEquals(password, passwords.getPassword(7));

        SdkDbStorage db = new SdkDbStorage(context, kvs);
        assertFalse(db.isDbExist(context));
        // The database file is absent before initDB and present after it succeeds with user 7's
        // password.
        assertTrue(db.initDB(() -> db, 7, password));
        assertTrue(db.isDbExist(context));
        db.updateUser(new User(7, "Dana", null, "+100", "tok"));
        new PersistentLogger(db.getLogStorage()).log(4, "tag", "line");
        assertEquals("tok", db.getUser().getAuthenticationToken());
        assertEquals(1, db.getLogStorage().getLogCount());

        // The first clear drops the user but leaves the one log line; the full clear then removes
        // logs as well.
        db.clearStorageWithoutLogs();
        assertNull(db.getUser());
        assertEquals(1, db.getLogStorage().getLogCount());
        db.clearStorage();
        assertEquals(0, db.getLogStorage().getLogCount());
    }

    @Test
    public void logoutWipeKeepsOnlyTheExcludedKeys() {
        kvs.save("userId", 7L);
        kvs.save("device_id", "d1");
        // Keys outside the exclusion list are removed, so reading the removed long gives 0 while
        // the excluded string survives.
        kvs.clearWithExclusions("device_id", "KEY_STORE");
        assertEquals(0, kvs.getLong("userId"));
        assertEquals("d1", kvs.getString("device_id"));
    }
}
