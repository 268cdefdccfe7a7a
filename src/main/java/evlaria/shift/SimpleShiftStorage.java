/*
 * Keeps a single shift in KeyValueStorage under three fixed keys, so storing a shift replaces the
 * previous one. getShiftById returns a shift only when the requested id matches the stored id. It
 * rebuilds that shift from the stored start and end times with a task count of 0, because the
 * count is not stored.
 */
package evlaria.shift;

import android.content.ContentValues;

import androidx.annotation.Nullable;

import evlaria.storage.kvs.KeyValueStorage;

import org.jetbrains.annotations.NotNull;

public class SimpleShiftStorage implements ShiftStorage {

    private static final String KEY_SHIFT_STORAGE_ID = "shift_storage_key_id";
    private static final String KEY_SHIFT_STORAGE_START_TIME = "shift_storage_key_start_time";
    private static final String KEY_SHIFT_STORAGE_END_TIME = "shift_storage_key_end_time";

    public KeyValueStorage keyValueStorage;

    public SimpleShiftStorage(KeyValueStorage keyValueStorage)
    {
        this.keyValueStorage = keyValueStorage;
    }

    @Nullable
    @Override
    public Shift getShiftById(long id) {
        long persistedId = keyValueStorage.getLong(KEY_SHIFT_STORAGE_ID);
        // Any other id, including an older shift's id, gives null.
        if (id != persistedId) {
            return null;
        }

        long start = keyValueStorage.getLong(KEY_SHIFT_STORAGE_START_TIME);
        long end = keyValueStorage.getLong(KEY_SHIFT_STORAGE_END_TIME);

        return new Shift(persistedId, start, end, 0);
    }

    @Override
    public void updateShift(@NotNull Shift shift) {
        ContentValues values = shift.serializeToDB();
        // serializeToDB always puts the id, so this value is present.
        keyValueStorage.save(KEY_SHIFT_STORAGE_ID, values.getAsLong("id"));


        // A zero time is left out of the values, so it is stored as 0.
        Long startTime = values.getAsLong("start_time");
        keyValueStorage.save(KEY_SHIFT_STORAGE_START_TIME, startTime != null ? startTime : 0);
        Long endTime = values.getAsLong("ended_at");
        keyValueStorage.save(KEY_SHIFT_STORAGE_END_TIME, endTime != null ? endTime : 0);
    }
}
