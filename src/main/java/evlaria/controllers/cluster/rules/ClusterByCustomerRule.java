/*
 * Compares the effective customers of two task waypoints when the rule type asks for the same
 * customer. For any other type it lets every pair through.
 */
package evlaria.controllers.cluster.rules;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.models.Customer;
import evlaria.models.configuration.ClusterRuleType;
import evlaria.models.tasks.Task;
import evlaria.models.tasks.Waypoint;

import java.util.Objects;

/**
 * With SAME_CUSTOMER, only waypoints of the same customer share a cluster. The waypoint's own
 * customer is preferred over the task's.
 */
public class ClusterByCustomerRule implements ClusterSplitRule {

    @NonNull
    public final ClusterRuleType ruleType;

    public ClusterByCustomerRule(@NonNull ClusterRuleType ruleType) {
        this.ruleType = ruleType;
    }

    @Nullable
    private static Customer customerOf(@NonNull Task task, @NonNull Waypoint waypoint) {
        // Example: a waypoint with no customer, on a task of customer A, counts as A.
        return waypoint.getCustomer() != null ? waypoint.getCustomer() : task.getCustomer();
    }

    @Override
    public boolean isValidForClustering(@NonNull Task task, @NonNull Waypoint waypoint,
                                        @NonNull Task otherTask, @NonNull Waypoint otherWaypoint) {
        if (ruleType != ClusterRuleType.SAME_CUSTOMER) {
            return true;
        }
        // Objects.equals treats two nulls as equal. So two waypoints with no customer on
        // themselves or their tasks may share a cluster, while a null against a customer may not.
        return Objects.equals(customerOf(task, waypoint), customerOf(otherTask, otherWaypoint));
    }
}
