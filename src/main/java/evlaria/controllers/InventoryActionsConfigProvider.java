/*
 * Answers which mandatory actions of an inventory item are still open. A configuration id maps to
 * a JSON configuration held in a map. On a miss the configuration is fetched through the inventory
 * actions and cached only if the fetch returned one. The open actions are then filtered from the
 * configuration's actions array against the item's done questions, and clear empties the cache.
 */
package evlaria.controllers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.content.ResultCallback;
import evlaria.logging.BringgLog;
import evlaria.models.InventoryItem;
import evlaria.models.configuration.TaskAction;
import evlaria.models.configuration.TaskActionItem;
import evlaria.models.enums.ActionRule;
import evlaria.providers.ConfigProvider;
import evlaria.providers.InventoryActionsProvider;
import evlaria.providers.TaskProvider;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The actions configurations of inventory items, fetched once per shift through the inventory
 * actions.
 */
public class InventoryActionsConfigProvider implements InventoryItemActionsProvider {
    private static final String TAG = "InventoryActionsConfigProvider";

    @NonNull
    private final TaskProvider taskProvider;
    @NonNull
    private final InventoryActionsProvider inventoryActionsProvider;
    /**
     * A concurrent map, so fetch callbacks can put while other calls read without a lock. Failed
     * fetches leave no entry.
     */
    @NonNull
    private final Map<Long, JSONObject> configurations = new ConcurrentHashMap<>();

    public InventoryActionsConfigProvider(@NonNull ConfigProvider configProvider, @NonNull TaskProvider taskProvider,
                                          @NonNull InventoryActionsProvider inventoryActionsProvider) {
        this.taskProvider = taskProvider;
        this.inventoryActionsProvider = inventoryActionsProvider;
    }

    @Override
    public void getRemainingMandatoryInventoryActions(@NonNull InventoryItem inventoryItem,
                                                      @NonNull ResultCallback<List<TaskActionItem>> callback) {
        // Items without actions, or whose task the task provider does not hold, get an empty list
        // at once with no fetch.
        if (!inventoryItem.hasActions() || !taskProvider.containsTask(inventoryItem.getTaskId())) {
            callback.onResult(new ArrayList<>());
            return;
        }
        long configurationId = inventoryItem.getActionsConfigurationId();
        JSONObject configuration = configurations.get(configurationId);
        if (configuration != null) {
            // A cache hit answers on the caller's thread before this method returns.
            callback.onResult(remaining(configuration, inventoryItem));
            return;
        }
        // Two calls for the same uncached id each start a fetch; the later put replaces the
        // earlier entry.
        inventoryActionsProvider.getInventoryActions().getInventoryActionsConfiguration(configurationId, fetched -> {
            if (fetched == null) {
                BringgLog.warn(TAG, "inventory actions configuration " + configurationId + " not fetched");
            } else {
                configurations.put(configurationId, fetched);
            }
            // Called even when the fetch failed. remaining then gives an empty list, and the next
            // call tries the fetch again.
            callback.onResult(remaining(fetched, inventoryItem));
        });
    }

    @NonNull
    private static List<TaskActionItem> remaining(@Nullable JSONObject configuration, @NonNull InventoryItem item) {
        List<TaskActionItem> actions = new ArrayList<>();
        // A null configuration, or an "actions" value that is missing or not an array, gives null,
        // which ends the loop at once.
        JSONArray array = configuration == null ? null : configuration.optJSONArray("actions");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject action = array.optJSONObject(i);
            // Skips entries that are not objects, that lack "mandatory" (defaulting to false), or
            // whose id the item has already answered. Example: actions 1 and 3 mandatory and 2
            // not, with 3 done, leave only 1.
            if (action == null || !action.optBoolean("mandatory", false) || item.isQuestionDone(action.optLong("id"))) {
                continue;
            }
            // Missing fields fall back to the org.json defaults: id 0, rule 0, and empty action
            // and title strings.
            actions.add(new TaskActionItem(action.optLong("id"), TaskAction.getByName(action.optString("action")),
                    ActionRule.getById(action.optInt("rule")), action.optString("title")));
        }
        return actions;
    }

    /** Drops the fetched configurations; the next shift fetches them again. */
    public void clear() {
        configurations.clear();
    }
}
