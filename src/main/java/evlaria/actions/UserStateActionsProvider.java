/*
 * Parses the driver actions for shift changes from a JSON array once, at construction, and then
 * tracks which rules have had their actions shown and which action ids have been fulfilled.
 * Callers gate a shift change on areActionsDisplayed and areMandatoryActionsNotFulfilled, and
 * report progress through onActionsDisplayed and onActionFulfilled. The two tracking sets are read
 * and written only inside synchronized methods, and the action list is filled only by the
 * constructor.
 */
package evlaria.actions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.models.enums.DriverActionRule;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The actions the driver is asked for before starting or ending a shift,. A rule's actions must be shown before the
 * shift changes, and its mandatory ones must be fulfilled.
 */
public class UserStateActionsProvider {

    /**
     * One parsed entry. A missing id reads as 0 through optLong, and a missing mandatory flag
     * reads as false.
     */
    private static final class DriverAction {
        final long id;
        final DriverActionRule rule;
        final boolean mandatory;

        DriverAction(long id, DriverActionRule rule, boolean mandatory) {
            this.id = id;
            this.rule = rule;
            this.mandatory = mandatory;
        }
    }

    @NonNull
    private final List<DriverAction> actions = new ArrayList<>();
    @NonNull
    private final Set<DriverActionRule> displayedRules = EnumSet.noneOf(DriverActionRule.class);
    @NonNull
    private final Set<Long> fulfilledActionIds = new HashSet<>();

    public UserStateActionsProvider(@Nullable JSONArray driverActions) {
        if (driverActions == null) {
            return;
        }
        // Entries that are not objects, or whose rule name DriverActionRule.getByName does not
        // resolve, are dropped. A null or empty array therefore leaves no actions, so every rule
        // counts as displayed and none has unfulfilled mandatory actions.
        for (int i = 0; i < driverActions.length(); i++) {
            JSONObject action = driverActions.optJSONObject(i);
            if (action == null) {
                continue;
            }
            DriverActionRule rule = DriverActionRule.getByName(action.optString("rule"));
            if (rule != null) {
                actions.add(new DriverAction(action.optLong("id"), rule, action.optBoolean("mandatory", false)));
            }
        }
    }

    /**
     * This method is not synchronized itself; its only caller, areActionsDisplayed, holds the
     * lock.
     */
    private boolean hasActions(@NonNull DriverActionRule rule) {
        for (DriverAction action : actions) {
            if (action.rule == rule) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the rule has no actions, or they were shown to the driver.
     */
    public synchronized boolean areActionsDisplayed(@NonNull DriverActionRule rule) {
        return !hasActions(rule) || displayedRules.contains(rule);
    }

    /**
     * Returns true while any mandatory action of the rule has an id not yet passed to
     * onActionFulfilled. A rule without mandatory actions gives false.
     */
    public synchronized boolean areMandatoryActionsNotFulfilled(@NonNull DriverActionRule rule) {
        for (DriverAction action : actions) {
            if (action.rule == rule && action.mandatory && !fulfilledActionIds.contains(action.id)) {
                return true;
            }
        }
        return false;
    }

    public synchronized void onActionsDisplayed(@NonNull DriverActionRule rule) {
        displayedRules.add(rule);
    }

    /**
     * Ids are not checked against the parsed actions, and a repeated id is kept once by the set.
     */
    public synchronized void onActionFulfilled(long actionId) {
        fulfilledActionIds.add(actionId);
    }
}
