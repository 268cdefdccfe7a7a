/*
 * Turns a JSON array of waypoint actions into TaskActionItem objects, one for each object entry,
 * keeping the array's order. Rules and action names are resolved through ActionRule.getById and
 * TaskAction.getByName. A missing "id" gives 0, and the "data" object is kept as its JSON text.
 */
package evlaria.models.parsers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.models.configuration.TaskAction;
import evlaria.models.configuration.TaskActionItem;
import evlaria.models.enums.ActionRule;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TaskActionsParser {

    private TaskActionsParser() {
    }

    /**
     * Each object of the array is one action. Entries that are not objects are skipped; a null
     * array gives an empty list.
     */
    @NonNull
    public static Collection<TaskActionItem> parseActions(@Nullable JSONArray actions) {
        // A new list is made on every call, so the caller owns it and a null array still gives an
        // empty list that can be changed.
        final Collection<TaskActionItem> items = new ArrayList<>();
        if (actions == null) {
            return items;
        }
        for (int i = 0; i < actions.length(); i++) {
            final JSONObject action = actions.optJSONObject(i);
            if (action == null) {
                continue;
            }
            // Example: {"id":5,"rule":3,"title":"Sign"} gives id 5 with
            // MANDATORY_BEFORE_START_TASK. Without "rule" the default id 7 gives
            // DEFAULT_FROM_CONFIGURATION. "data" becomes its toString text, or null when it is
            // missing or not an object.
            items.add(new TaskActionItem(
                    action.optLong("id"),
                    TaskAction.getByName(action.optString("action")),
                    ActionRule.getById(action.optInt("rule", ActionRule.DEFAULT_FROM_CONFIGURATION.getId())),
                    action.optString("title"),
                    action.optJSONObject("data") == null ? null : action.optJSONObject("data").toString()));
        }
        return items;
    }
}
