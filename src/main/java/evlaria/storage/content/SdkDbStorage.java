package evlaria.storage.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.logging.db.LogStorage;
import evlaria.models.User;
import evlaria.storage.db.SecuredStorage;
import evlaria.storage.db.SecuredStorageProvider;
import evlaria.storage.kvs.KeyValueStorage;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import java.io.File;

/**
 * The SDK's encrypted database, opened per user with that user's password. Until it is opened, log
 * lines are dropped and reads return nothing.
 */
public class SdkDbStorage implements SecuredStorage {
    static final String TAG = "SdkDbStorage";
    static final String DB_NAME = "bringg_sdk.db";

    @NonNull
    public final Context context;
    @NonNull
    public final KeyValueStorage keyValueStorage;
    @Nullable
    public SecuredStorageProvider storageProvider;
    @Nullable
    private volatile SQLiteDatabase database;
    @NonNull
    private final DbLogStorage logStorage = new DbLogStorage();

    public SdkDbStorage(@NonNull Context context, @NonNull KeyValueStorage keyValueStorage) {
        this.context = context;
        this.keyValueStorage = keyValueStorage;
    }

    public boolean isDbExist(@NonNull Context context) {
        return context.getDatabasePath(DB_NAME).exists();
    }

    /** Opens (creating when needed) the user's database; false when it cannot be opened. */
    public synchronized boolean initDB(@NonNull SecuredStorageProvider storageProvider, long userId, @NonNull String password) {
        this.storageProvider = storageProvider;
        try {
            File file = context.getDatabasePath(DB_NAME);
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, password, null);
            db.execSQL("CREATE TABLE IF NOT EXISTS user (id INTEGER PRIMARY KEY, json TEXT NOT NULL)");
            db.execSQL("CREATE TABLE IF NOT EXISTS logs (_id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER, "
                    + "priority INTEGER, tag TEXT, message TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS tasks (id INTEGER PRIMARY KEY, json TEXT NOT NULL)");
            db.execSQL("CREATE TABLE IF NOT EXISTS task_alerts (task_id INTEGER, alert_type INTEGER, time INTEGER, "
                    + "PRIMARY KEY (task_id, alert_type))");
            db.execSQL("CREATE TABLE IF NOT EXISTS floating_inventory (id INTEGER PRIMARY KEY, json TEXT NOT NULL)");
            db.execSQL("CREATE TABLE IF NOT EXISTS admin_messages (id INTEGER PRIMARY KEY, json TEXT NOT NULL)");
            SQLiteDatabase previous = database;
            database = db;
            if (previous != null && previous != db) {
                previous.close();
            }
            return true;
        } catch (RuntimeException e) {
            Log.e(TAG, "failed opening database for user " + userId, e);
            return false;
        }
    }

    @NonNull
    public LogStorage getLogStorage() {
        return logStorage;
    }

    /** Removes every stored row, the logs included. */
    public void clearStorage() {
        clearStorageWithoutLogs();
        SQLiteDatabase db = database;
        if (db != null) {
            db.delete("logs", null, null);
        }
    }

    /** Removes every stored row but the logs. */
    public void clearStorageWithoutLogs() {
        SQLiteDatabase db = database;
        if (db != null) {
            db.delete("user", null, null);
            db.delete("tasks", null, null);
            db.delete("task_alerts", null, null);
            db.delete("floating_inventory", null, null);
            db.delete("admin_messages", null, null);
        }
    }

    @Override
    public void updateUser(@NonNull User user) {
        SQLiteDatabase db = database;
        if (db == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("id", user.getId());
            values.put("json", user.toJson().toString());
            db.delete("user", "id != ?", new String[]{String.valueOf(user.getId())});
            db.insertWithOnConflict("user", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (JSONException e) {
            Log.e(TAG, "failed saving user", e);
        }
    }

    @Nullable
    @Override
    public User getUser() {
        SQLiteDatabase db = database;
        if (db == null) {
            return null;
        }
        try (Cursor cursor = db.rawQuery("SELECT json FROM user LIMIT 1", null)) {
            return cursor.moveToFirst() ? User.fromJson(new JSONObject(cursor.getString(0))) : null;
        } catch (JSONException e) {
            Log.e(TAG, "failed reading user", e);
            return null;
        }
    }

    /** Keeps the task as the server sent it, replacing the stored one with the same id. */
    public void saveTask(long taskId, @NonNull JSONObject json) {
        SQLiteDatabase db = database;
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("id", taskId);
        values.put("json", json.toString());
        db.insertWithOnConflict("tasks", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Nullable
    public JSONObject getTaskJson(long taskId) {
        SQLiteDatabase db = database;
        if (db == null) {
            return null;
        }
        try (Cursor cursor = db.rawQuery("SELECT json FROM tasks WHERE id = ?", new String[]{String.valueOf(taskId)})) {
            return cursor.moveToFirst() ? new JSONObject(cursor.getString(0)) : null;
        } catch (JSONException e) {
            Log.e(TAG, "failed reading task " + taskId, e);
            return null;
        }
    }

    @NonNull
    public List<JSONObject> getTasksJson() {
        List<JSONObject> tasks = new ArrayList<>();
        SQLiteDatabase db = database;
        if (db == null) {
            return tasks;
        }
        try (Cursor cursor = db.rawQuery("SELECT json FROM tasks ORDER BY id", null)) {
            while (cursor.moveToNext()) {
                tasks.add(new JSONObject(cursor.getString(0)));
            }
        } catch (JSONException e) {
            Log.e(TAG, "failed reading tasks", e);
        }
        return tasks;
    }

    /** Removes the task and the alerts it had. */
    public void removeTask(long taskId) {
        SQLiteDatabase db = database;
        if (db == null) {
            return;
        }
        String[] args = {String.valueOf(taskId)};
        db.delete("tasks", "id = ?", args);
        db.delete("task_alerts", "task_id = ?", args);
    }

    public void addTaskAlert(long taskId, int alertType, long time) {
        SQLiteDatabase db = database;
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("task_id", taskId);
        values.put("alert_type", alertType);
        values.put("time", time);
        db.insertWithOnConflict("task_alerts", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean taskHadAlert(long taskId, int alertType) {
        SQLiteDatabase db = database;
        if (db == null) {
            return false;
        }
        try (Cursor cursor = db.rawQuery("SELECT 1 FROM task_alerts WHERE task_id = ? AND alert_type = ?",
                new String[]{String.valueOf(taskId), String.valueOf(alertType)})) {
            return cursor.moveToFirst();
        }
    }

    /** Replaces the stored floating inventory with the given items. */
    public void saveFloatingInventory(@NonNull List<JSONObject> items) {
        SQLiteDatabase db = database;
        if (db == null) {
            return;
        }
        db.delete("floating_inventory", null, null);
        for (JSONObject item : items) {
            ContentValues values = new ContentValues();
            values.put("id", item.optLong("id"));
            values.put("json", item.toString());
            db.insertWithOnConflict("floating_inventory", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    @NonNull
    public List<JSONObject> getFloatingInventoryJson() {
        List<JSONObject> items = new ArrayList<>();
        SQLiteDatabase db = database;
        if (db == null) {
            return items;
        }
        try (Cursor cursor = db.rawQuery("SELECT json FROM floating_inventory ORDER BY id", null)) {
            while (cursor.moveToNext()) {
                items.add(new JSONObject(cursor.getString(0)));
            }
        } catch (JSONException e) {
            Log.e(TAG, "failed reading floating inventory", e);
        }
        return items;
    }

    public void saveAdminMessage(long messageId, @NonNull JSONObject json) {
        SQLiteDatabase db = database;
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("id", messageId);
        values.put("json", json.toString());
        db.insertWithOnConflict("admin_messages", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeAdminMessage(long messageId) {
        SQLiteDatabase db = database;
        if (db != null) {
            db.delete("admin_messages", "id = ?", new String[]{String.valueOf(messageId)});
        }
    }

    @NonNull
    public List<JSONObject> getAdminMessagesJson() {
        List<JSONObject> messages = new ArrayList<>();
        SQLiteDatabase db = database;
        if (db == null) {
            return messages;
        }
        try (Cursor cursor = db.rawQuery("SELECT json FROM admin_messages ORDER BY id", null)) {
            while (cursor.moveToNext()) {
                messages.add(new JSONObject(cursor.getString(0)));
            }
        } catch (JSONException e) {
            Log.e(TAG, "failed reading admin messages", e);
        }
        return messages;
    }

    class DbLogStorage implements LogStorage {
        @Override
        public void addLog(long time, int priority, @NonNull String tag, @NonNull String message) {
            SQLiteDatabase db = database;
            if (db == null || !db.isOpen()) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put("time", time);
            values.put("priority", priority);
            values.put("tag", tag);
            values.put("message", message);
            try {
                db.insertWithOnConflict("logs", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (RuntimeException e) {
                // Not through BringgLog: that would log this failure into the same storage again.
                Log.e(TAG, "failed storing log line", e);
            }
        }

        @Override
        public int getLogCount() {
            SQLiteDatabase db = database;
            if (db == null) {
                return 0;
            }
            try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM logs", null)) {
                return cursor.moveToFirst() ? cursor.getInt(0) : 0;
            }
        }
    }
}
