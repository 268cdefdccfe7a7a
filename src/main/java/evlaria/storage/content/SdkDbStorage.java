/*
 * Keeps the signed-in user's data in one SQLCipher database file: the user record, raw task,
 * inventory, admin message and break JSON, deposits, shifts, runs and log lines. It serves this
 * data through SecuredStorage, DepositStorage, ShiftStorage and an inner LogStorage. initDB must
 * succeed first: it opens the file with the password, creates any missing table and publishes the
 * handle in the volatile database field. Every other method reads that field once into a local and
 * checks it for null. Most tables keep one JSON text per id and are written with
 * replace-on-conflict, so saving an existing id overwrites the row. The deposit queries combine
 * deposit rows with the stored task JSON to find collected cash.
 */
package evlaria.storage.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.logging.db.LogFile;
import evlaria.logging.db.LogStorage;
import evlaria.models.Deposit;
import evlaria.models.User;
import evlaria.models.enums.PaymentMethod;
import evlaria.models.tasks.Task;
import evlaria.shift.Shift;
import evlaria.shift.ShiftStorage;
import evlaria.storage.db.DepositStorage;
import evlaria.storage.db.RunDbInfo;
import evlaria.storage.db.SecuredStorage;
import evlaria.storage.db.SecuredStorageProvider;
import evlaria.storage.kvs.KeyValueStorage;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * The SDK's encrypted database, opened per user with that user's password. Until it is opened, log
 * lines are dropped and reads return nothing.
 */
public class SdkDbStorage implements SecuredStorage, DepositStorage, ShiftStorage {
    static final String TAG = "SdkDbStorage";
    /**
     * isDbExist and initDB both resolve this name with Context.getDatabasePath, so the existence
     * check and the open refer to the same file.
     */
    static final String DB_NAME = "bringg_sdk.db";

    @NonNull
    public final Context context;
    @NonNull
    public final KeyValueStorage keyValueStorage;
    /**
     * initDB assigns this before it tries to open, so the provider is kept even when opening then
     * fails and false is returned.
     */
    @Nullable
    public SecuredStorageProvider storageProvider;
    /**
     * Volatile so a handle published by initDB on one thread is seen by others. Each method copies
     * it once into a local so its null check and its later calls use the same handle.
     */
    @Nullable
    private volatile SQLiteDatabase database;
    /**
     * Being an inner-class instance, it reads the outer database field directly, so it starts
     * storing lines as soon as initDB publishes a handle and never needs re-creating.
     */
    @NonNull
    private final DbLogStorage logStorage = new DbLogStorage();

    public SdkDbStorage(@NonNull Context context, @NonNull KeyValueStorage keyValueStorage) {
        this.context = context;
        this.keyValueStorage = keyValueStorage;
    }

    /**
     * Only checks that the file is on disk, using the context passed in rather than the stored
     * one; it says nothing about whether a given password can open it.
     */
    public boolean isDbExist(@NonNull Context context) {
        return context.getDatabasePath(DB_NAME).exists();
    }

    /** Opens (creating when needed) the user's database; false when it cannot be opened. */
    public synchronized boolean initDB(@NonNull SecuredStorageProvider storageProvider, long userId, @NonNull String password) {
        this.storageProvider = storageProvider;
        try {
            File file = context.getDatabasePath(DB_NAME);
            // The password is the SQLCipher key. Any RuntimeException here or in the statements
            // below is caught at the end, and the database field is then left as it was.
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, password, null);
            // Every statement uses IF NOT EXISTS, so reopening an existing file keeps its rows,
            // and editing a column list here does not alter a table that already exists.
            db.execSQL("CREATE TABLE IF NOT EXISTS user (id INTEGER PRIMARY KEY, json TEXT NOT NULL)");
            db.execSQL("CREATE TABLE IF NOT EXISTS logs (_id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER, "
                    + "priority INTEGER, tag TEXT, message TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS tasks (id INTEGER PRIMARY KEY, json TEXT NOT NULL)");
            // The composite key allows one row per task and alert type, so addTaskAlert's replace
            // updates the time of an existing pair instead of adding a second row.
            db.execSQL("CREATE TABLE IF NOT EXISTS task_alerts (task_id INTEGER, alert_type INTEGER, time INTEGER, "
                    + "PRIMARY KEY (task_id, alert_type))");
            db.execSQL("CREATE TABLE IF NOT EXISTS floating_inventory (id INTEGER PRIMARY KEY, json TEXT NOT NULL)");
            db.execSQL("CREATE TABLE IF NOT EXISTS admin_messages (id INTEGER PRIMARY KEY, json TEXT NOT NULL)");
            // Status is kept in its own column beside the JSON so getDeposits and the clear
            // methods can filter by it with plain SQL, without parsing JSON.
            db.execSQL("CREATE TABLE IF NOT EXISTS deposits (id INTEGER PRIMARY KEY, status TEXT NOT NULL, json TEXT NOT NULL)");
            db.execSQL("CREATE TABLE IF NOT EXISTS shifts (id INTEGER PRIMARY KEY, start_time INTEGER, ended_at INTEGER, "
                    + "tasks_completed INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS breaks (id INTEGER PRIMARY KEY, json TEXT NOT NULL)");
            // RunDbInfo supplies the runs table statement, and saveRun uses the same object's
            // column keys to decide which JSON fields it stores.
            db.execSQL(RunDbInfo.INSTANCE.getCreateRunsTableSqlCommand());
            // The new handle is published before the old one is closed, so readers move to it. The
            // old handle is closed only when it is a different object, which avoids closing the
            // handle just opened.
            SQLiteDatabase previous = database;
            database = db;
            if (previous != null && previous != db) {
                previous.close();
            }
            return true;
        } catch (RuntimeException e) {
            // userId is used only in this log message; the opened file is the same for every user.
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
        // Clears the other tables first and then the logs. Both steps read the field separately,
        // so with no open database the call does nothing.
        clearStorageWithoutLogs();
        SQLiteDatabase db = database;
        if (db != null) {
            // A null where-clause deletes all rows but keeps the table, so the file stays usable
            // without calling initDB again.
            db.delete("logs", null, null);
        }
    }

    /** Removes every stored row but the logs. */
    public void clearStorageWithoutLogs() {
        SQLiteDatabase db = database;
        if (db != null) {
            // Lists every table initDB creates except logs. A table added in initDB needs a line
            // here too, or its rows survive both clear methods.
            db.delete("user", null, null);
            db.delete("tasks", null, null);
            db.delete("task_alerts", null, null);
            db.delete("floating_inventory", null, null);
            db.delete("admin_messages", null, null);
            db.delete("deposits", null, null);
            db.delete("shifts", null, null);
            db.delete("breaks", null, null);
            db.delete(RunDbInfo.RUNS_TABLE_NAME, null, null);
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
            // If serialising throws, control jumps to the catch before the table is touched, so
            // the previous user row stays.
            values.put("json", user.toJson().toString());
            // Deleting every other id first keeps at most one row, the current user, which is what
            // getUser's LIMIT 1 relies on. The row with the same id is then replaced.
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
        // There is no ORDER BY, so LIMIT 1 could pick any row; updateUser keeps only one, so that
        // row is the stored user.
        try (Cursor cursor = db.rawQuery("SELECT json FROM user LIMIT 1", null)) {
            // Stored JSON that fails to parse is logged and read as null, the same result as an
            // empty table.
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
        // Replace on the id key, so saving task 5 twice leaves one row holding the second JSON.
        db.insertWithOnConflict("tasks", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Nullable
    public JSONObject getTaskJson(long taskId) {
        SQLiteDatabase db = database;
        if (db == null) {
            return null;
        }
        // Returns null both when no row has the id and when its JSON cannot be parsed.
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
        // Rows come back in ascending id order: tasks stored as 3, 1, 2 are returned as 1, 2, 3.
        try (Cursor cursor = db.rawQuery("SELECT json FROM tasks ORDER BY id", null)) {
            while (cursor.moveToNext()) {
                tasks.add(new JSONObject(cursor.getString(0)));
            }
        } catch (JSONException e) {
            // A parse failure ends the loop, so the list keeps only the rows read before the bad
            // one.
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
        // Alerts are keyed by task_id, so both deletes are needed. Otherwise taskHadAlert would
        // still report alerts for a task saved again later under the same id.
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
        // One row per (task, alert type); repeating the pair overwrites it with the latest time.
        db.insertWithOnConflict("task_alerts", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean taskHadAlert(long taskId, int alertType) {
        SQLiteDatabase db = database;
        if (db == null) {
            return false;
        }
        try (Cursor cursor = db.rawQuery("SELECT 1 FROM task_alerts WHERE task_id = ? AND alert_type = ?",
                new String[]{String.valueOf(taskId), String.valueOf(alertType)})) {
            // Only existence matters: moveToFirst is true when any matching row is present,
            // whatever its stored time.
            return cursor.moveToFirst();
        }
    }

    /** Replaces the stored floating inventory with the given items. */
    public void saveFloatingInventory(@NonNull List<JSONObject> items) {
        SQLiteDatabase db = database;
        if (db == null) {
            return;
        }
        // Deleting first makes this a full replace: items missing from the new list are dropped,
        // and an empty list leaves the table empty.
        db.delete("floating_inventory", null, null);
        for (JSONObject item : items) {
            ContentValues values = new ContentValues();
            // optLong gives 0 when an item has no numeric id, so two such items both get id 0 and
            // the later one replaces the earlier.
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
        // Same id ordering and same stop-on-bad-row behaviour as getTasksJson.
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
        // Replace on id, so a repeated message id overwrites the stored JSON.
        db.insertWithOnConflict("admin_messages", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeAdminMessage(long messageId) {
        SQLiteDatabase db = database;
        if (db != null) {
            // Deleting an id that is not stored simply affects no row.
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

    // Deposits

    @NonNull
    private List<Deposit> getDeposits(@Nullable String status) {
        List<Deposit> deposits = new ArrayList<>();
        SQLiteDatabase db = database;
        if (db == null) {
            return deposits;
        }
        // A null status selects every deposit; otherwise only rows whose status column equals it,
        // such as Deposit.STATUS_OPEN.
        try (Cursor cursor = status == null ? db.rawQuery("SELECT json FROM deposits ORDER BY id", null)
                : db.rawQuery("SELECT json FROM deposits WHERE status = ? ORDER BY id", new String[]{status})) {
            while (cursor.moveToNext()) {
                // Each Deposit is rebuilt from the JSON column alone; the status column serves
                // only for filtering.
                deposits.add(new Deposit(new JSONObject(cursor.getString(0))));
            }
        } catch (JSONException e) {
            // A parse failure ends the loop, so deposits before the bad row are still returned.
            Log.e(TAG, "failed reading deposits", e);
        }
        return deposits;
    }

    @NonNull
    @Override
    public List<Deposit> getDoneDeposits() {
        return getDeposits(Deposit.STATUS_DONE);
    }

    @NonNull
    @Override
    public List<Deposit> getOpenDeposits() {
        return getDeposits(Deposit.STATUS_OPEN);
    }

    @NonNull
    @Override
    public List<Deposit> getAllDeposits() {
        // Null is the getDeposits value for no status filter.
        return getDeposits(null);
    }

    @NonNull
    private Set<Long> depositedTaskIds(@NonNull List<Deposit> deposits) {
        // The union of task ids over the given deposits; a task listed in two deposits appears
        // once.
        Set<Long> ids = new HashSet<>();
        for (Deposit deposit : deposits) {
            ids.addAll(deposit.getTaskIds());
        }
        return ids;
    }

    @NonNull
    private List<Task> getCashTasksExcept(@NonNull Set<Long> excludedTaskIds) {
        List<Task> tasks = new ArrayList<>();
        for (JSONObject json : getTasksJson()) {
            // Every stored task is parsed again on each call. Only CASH tasks whose id is not
            // excluded go on to the waypoint check.
            Task task = new Task(json);
            if (task.getPaymentMethod() != PaymentMethod.CASH || excludedTaskIds.contains(task.getId())) {
                continue;
            }
            // "paid" is the flag TaskStorageHandler.updateCashCollected writes on the stored waypoint.
            JSONArray wayPoints = json.optJSONArray("way_points");
            // A task qualifies when at least one of its waypoints has paid true. A task with no
            // way_points array, or with none paid, is left out. The break keeps a task with
            // several paid waypoints from being added more than once.
            for (int i = 0; wayPoints != null && i < wayPoints.length(); i++) {
                JSONObject wayPoint = wayPoints.optJSONObject(i);
                if (wayPoint != null && wayPoint.optBoolean("paid", false)) {
                    tasks.add(task);
                    break;
                }
            }
        }
        return tasks;
    }

    @NonNull
    @Override
    public List<Task> getTasksWithPendingCash() {
        // Only done deposits are excluded. A task in an open deposit therefore still counts: task
        // 7 held by an open deposit is returned here but not by getTasksAvailableForDeposit.
        return getCashTasksExcept(depositedTaskIds(getDoneDeposits()));
    }

    @NonNull
    @Override
    public List<Task> getTasksAvailableForDeposit() {
        // Excludes tasks held by any deposit, open or done.
        return getCashTasksExcept(depositedTaskIds(getAllDeposits()));
    }

    @Override
    public void addDeposits(List<Deposit> depositList) {
        SQLiteDatabase db = database;
        if (db == null) {
            return;
        }
        for (Deposit deposit : depositList) {
            // The try is inside the loop, so a deposit that fails to serialise is logged and
            // skipped while the rest are still saved. An existing id is replaced, status included.
            try {
                ContentValues values = new ContentValues();
                values.put("id", deposit.getId());
                values.put("status", deposit.getStatus());
                values.put("json", deposit.toJson().toString());
                db.insertWithOnConflict("deposits", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (JSONException e) {
                Log.e(TAG, "failed saving deposit " + deposit.getId(), e);
            }
        }
    }

    @Override
    public void updateDeposit(long depositId, float amount, String notes) {
        SQLiteDatabase db = database;
        if (db == null) {
            return;
        }
        // The status is read too so the rewritten row keeps it. The column is NOT NULL, and
        // replace writes a whole new row, so the value must be carried over.
        try (Cursor cursor = db.rawQuery("SELECT json, status FROM deposits WHERE id = ?",
                new String[]{String.valueOf(depositId)})) {
            if (!cursor.moveToFirst()) {
                // An unknown id writes nothing.
                return;
            }
            JSONObject json = new JSONObject(cursor.getString(0));
            json.put("amount", amount);
            // A null note is written as JSON null so the key stays present. JSONObject.put with a
            // null value would remove the key instead.
            json.put("notes", notes == null ? JSONObject.NULL : notes);
            ContentValues values = new ContentValues();
            values.put("id", depositId);
            values.put("status", cursor.getString(1));
            values.put("json", json.toString());
            db.insertWithOnConflict("deposits", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (JSONException e) {
            Log.e(TAG, "failed updating deposit " + depositId, e);
        }
    }

    @Override
    public void clearOpenDeposits() {
        SQLiteDatabase db = database;
        if (db != null) {
            // Filters on the status column only, so a deposit whose JSON says otherwise is judged
            // by that column.
            db.delete("deposits", "status = ?", new String[]{Deposit.STATUS_OPEN});
        }
    }

    @Override
    public void clearDoneDeposits() {
        SQLiteDatabase db = database;
        if (db != null) {
            db.delete("deposits", "status = ?", new String[]{Deposit.STATUS_DONE});
        }
    }

    // Shifts

    @Nullable
    @Override
    public Shift getShiftById(long id) {
        SQLiteDatabase db = database;
        if (db == null) {
            return null;
        }
        try (Cursor cursor = db.rawQuery("SELECT start_time, ended_at, tasks_completed FROM shifts WHERE id = ?",
                new String[]{String.valueOf(id)})) {
            // The Shift is built from the three columns by their position in the SELECT; the
            // result is null when no row has the id.
            return cursor.moveToFirst() ? new Shift(id, cursor.getLong(0), cursor.getLong(1), cursor.getInt(2)) : null;
        }
    }

    @Override
    public void updateShift(@NonNull Shift shift) {
        SQLiteDatabase db = database;
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("id", shift.getId());
        values.put("start_time", shift.getStart());
        values.put("ended_at", shift.getEnd());
        values.put("tasks_completed", shift.getTasksCompleted());
        // Replace on the id key, so updating a shift rewrites all three columns.
        db.insertWithOnConflict("shifts", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // Breaks and runs

    public void saveBreak(long breakId, @NonNull JSONObject json) {
        SQLiteDatabase db = database;
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("id", breakId);
        values.put("json", json.toString());
        // Replace on id, so saving a break id again overwrites its JSON.
        db.insertWithOnConflict("breaks", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeBreak(long breakId) {
        SQLiteDatabase db = database;
        if (db != null) {
            db.delete("breaks", "id = ?", new String[]{String.valueOf(breakId)});
        }
    }

    @NonNull
    public List<JSONObject> getBreaksJson() {
        List<JSONObject> breaks = new ArrayList<>();
        SQLiteDatabase db = database;
        if (db == null) {
            return breaks;
        }
        // Same id ordering and same stop-on-bad-row behaviour as the other JSON lists.
        try (Cursor cursor = db.rawQuery("SELECT json FROM breaks ORDER BY id", null)) {
            while (cursor.moveToNext()) {
                breaks.add(new JSONObject(cursor.getString(0)));
            }
        } catch (JSONException e) {
            Log.e(TAG, "failed reading breaks", e);
        }
        return breaks;
    }

    /** Keeps the run's columns of RunDbInfo, replacing the stored run with the same id. */
    public void saveRun(@NonNull JSONObject run) {
        SQLiteDatabase db = database;
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        // Only keys listed by RunDbInfo are copied, and only when present and not JSON null; any
        // other field of the run is dropped. Every value is put as its optString form, so a
        // numeric 12 is handed over as "12".
        for (String key : RunDbInfo.INSTANCE.getRunsTableColumnsKeys()) {
            if (run.has(key) && !run.isNull(key)) {
                values.put(key, run.optString(key));
            }
        }
        // What counts as the same run is decided by the key RunDbInfo's table statement declares.
        db.insertWithOnConflict(RunDbInfo.RUNS_TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Nullable
    public JSONObject getRunJson(long runId) {
        SQLiteDatabase db = database;
        if (db == null) {
            return null;
        }
        // Only the constant table name is concatenated; the id is bound as an argument.
        try (Cursor cursor = db.rawQuery("SELECT * FROM " + RunDbInfo.RUNS_TABLE_NAME + " WHERE id = ?",
                new String[]{String.valueOf(runId)})) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            JSONObject run = new JSONObject();
            // Rebuilds the JSON from every column: INTEGER columns become longs, all others
            // strings, and NULL columns are left out. A column holding 5 thus reads back as 5L,
            // and a value skipped on save is absent on read.
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                if (!cursor.isNull(i)) {
                    run.put(cursor.getColumnName(i), cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER
                            ? (Object) cursor.getLong(i) : cursor.getString(i));
                }
            }
            return run;
        } catch (JSONException e) {
            Log.e(TAG, "failed reading run " + runId, e);
            return null;
        }
    }

    public void clearRuns() {
        SQLiteDatabase db = database;
        if (db != null) {
            db.delete(RunDbInfo.RUNS_TABLE_NAME, null, null);
        }
    }

    /**
     * The exported file carries the highest row id it holds, so the caller can later remove
     * exactly those lines with deleteLogsUpTo.
     */
    class DbLogStorage implements LogStorage {
        @Override
        public void addLog(long time, int priority, @NonNull String tag, @NonNull String message) {
            SQLiteDatabase db = database;
            // Also skips a handle that is already closed, which is what initDB does to the handle
            // it replaces.
            if (db == null || !db.isOpen()) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put("time", time);
            values.put("priority", priority);
            values.put("tag", tag);
            values.put("message", message);
            try {
                // Catching here keeps a failed write from throwing into whatever code was logging.
                db.insertWithOnConflict("logs", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (RuntimeException e) {
                // Not through BringgLog: that would log this failure into the same storage again.
                Log.e(TAG, "failed storing log line", e);
            }
        }

        @Nullable
        @Override
        public LogFile exportLogs(@NonNull File directory) throws IOException {
            SQLiteDatabase db = database;
            if (db == null) {
                return null;
            }
            // -1 marks that no row was read. AUTOINCREMENT ids start at 1, so the first exported
            // row replaces it.
            long lastLogId = -1;
            File file = new File(directory, "logs_" + System.currentTimeMillis() + ".txt");
            // The directory is created before the stream is opened. A failure there surfaces as an
            // IOException from FileOutputStream, which this method declares.
            directory.mkdirs();
            try (Cursor cursor = db.rawQuery("SELECT _id, time, priority, tag, message FROM logs ORDER BY _id", null);
                 Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
                while (cursor.moveToNext()) {
                    lastLogId = cursor.getLong(0);
                    // Each line reads "time priority tag: message", so a row with time 1000,
                    // priority 6, tag Net and message timeout becomes "1000 6 Net: timeout".
                    writer.write(cursor.getLong(1) + " " + cursor.getInt(2) + " " + cursor.getString(3) + ": "
                            + cursor.getString(4) + "\n");
                }
            }
            // With no rows the empty file is deleted and null is returned, so callers only receive
            // files that hold lines.
            if (lastLogId == -1) {
                file.delete();
                return null;
            }
            // Rows are read in _id order, so lastLogId is the largest id written to the file.
            return new LogFile(file, lastLogId);
        }

        @Override
        public void deleteLogsUpTo(long lastLogId) {
            SQLiteDatabase db = database;
            if (db != null) {
                // Deletes by id, not by time: lastLogId 40 removes rows up to 40 and keeps 41
                // onward, so lines added after the export survive.
                db.delete("logs", "_id <= ?", new String[]{String.valueOf(lastLogId)});
            }
        }

        @Override
        public int getLogCount() {
            SQLiteDatabase db = database;
            if (db == null) {
                return 0;
            }
            try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM logs", null)) {
                // COUNT(*) always yields one row; the zero fallback only covers a cursor with no
                // row.
                return cursor.moveToFirst() ? cursor.getInt(0) : 0;
            }
        }
    }
}
