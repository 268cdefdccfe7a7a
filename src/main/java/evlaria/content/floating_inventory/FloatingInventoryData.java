package evlaria.content.floating_inventory;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.lifecycle.MutableLiveData;

import evlaria.connection.http.api.ApiManager;
import evlaria.content.tasks.TaskListChangedListener;
import evlaria.logging.BringgLog;
import evlaria.providers.ShiftStateProvider;
import evlaria.storage.content.SdkDbStorage;
import evlaria.util.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The driver's floating inventory: read from the database when the shift starts, replaced from the
 * server on refresh, and kept in memory for scans.
 */
public class FloatingInventoryData implements TaskListChangedListener {
    private static final String TAG = "FloatingInventoryData";

    @NonNull
    private final ShiftStateProvider shiftStateProvider;
    @NonNull
    private final ApiManager api;
    @NonNull
    private final SdkDbStorage storage;
    @NonNull
    private final Executors executors;
    @NonNull
    private volatile List<FloatingInventoryItem> items = new ArrayList<>();
    /** The items as they are loaded or refreshed; the screens show a card while there are any. */
    public final MutableLiveData<List<FloatingInventoryItem>> itemsLiveData = new MutableLiveData<>();

    public FloatingInventoryData(@NonNull ShiftStateProvider shiftStateProvider, @NonNull ApiManager api,
                                 @NonNull SdkDbStorage storage, @NonNull Executors executors) {
        this.shiftStateProvider = shiftStateProvider;
        this.api = api;
        this.storage = storage;
        this.executors = executors;
    }

    /** Loads the stored items. */
    public void init() {
        executors.disk().execute(() -> setItems(parse(storage.getFloatingInventoryJson())));
    }

    /** Replaces the items with the server's list; only while on shift. */
    public void refreshItemsFromRemote() {
        if (!shiftStateProvider.isOnShift()) {
            BringgLog.info(TAG, "not on shift, floating inventory not refreshed");
            return;
        }
        executors.network().execute(this::refresh);
    }

    @WorkerThread
    private void refresh() {
        JSONArray remote = api.getFloatingInventory(null);
        if (remote == null) {
            return;
        }
        List<JSONObject> json = new ArrayList<>();
        for (int i = 0; i < remote.length(); i++) {
            JSONObject item = remote.optJSONObject(i);
            if (item != null) {
                json.add(item);
            }
        }
        storage.saveFloatingInventory(json);
        setItems(parse(json));
    }

    private void setItems(@NonNull List<FloatingInventoryItem> items) {
        this.items = items;
        itemsLiveData.postValue(items);
    }

    /** Items move between the floating inventory and the tasks, so a changed task list refreshes them. */
    @Override
    public void onTaskListChanged() {
        refreshItemsFromRemote();
    }

    @NonNull
    public List<FloatingInventoryItem> getItemsBySerial(@NonNull String serial) {
        List<FloatingInventoryItem> found = new ArrayList<>();
        for (FloatingInventoryItem item : items) {
            if (item.getSerial().equals(serial)) {
                found.add(item);
            }
        }
        return found;
    }

    @NonNull
    private static List<FloatingInventoryItem> parse(@NonNull List<JSONObject> json) {
        List<FloatingInventoryItem> parsed = new ArrayList<>();
        for (JSONObject item : json) {
            parsed.add(new FloatingInventoryItem(item));
        }
        return parsed;
    }
}
