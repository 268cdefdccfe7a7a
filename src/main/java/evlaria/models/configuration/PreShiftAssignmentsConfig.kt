/*
 * Says whether vehicle and role selection is offered before a shift, and whether each is required.
 * Each choice is a PreShiftAssignmentRule that Gson maps from a snake_case key, and the
 * constructor defaults both to DISABLED.
 */
package evlaria.models.configuration

import androidx.annotation.VisibleForTesting
import com.google.gson.annotations.SerializedName
import evlaria.models.PreShiftAssignmentRule
import evlaria.util.annotations.Mockable

@Mockable
data class PreShiftAssignmentsConfig(
    @VisibleForTesting()
    @SerializedName("should_select_vehicle")
    val shouldSelectVehicle: PreShiftAssignmentRule = PreShiftAssignmentRule.DISABLED,

    @VisibleForTesting()
    @SerializedName("should_select_role")
    val shouldSelectRole: PreShiftAssignmentRule = PreShiftAssignmentRule.DISABLED
) {
    /**
     * True when at least one of the two rules is MANDATORY.
     */
    val hasMandatoryAssignments: Boolean
        get() = isVehicleSelectionMandatory() || isRoleSelectionMandatory()

    /**
     * Any rule other than DISABLED counts as enabled, so a MANDATORY rule makes both isEnabled and
     * hasMandatoryAssignments true.
     */
    fun isEnabled(): Boolean = isVehicleSelectionEnabled() || isRoleSelectionEnabled()

    fun isRoleSelectionEnabled(): Boolean = shouldSelectRole != PreShiftAssignmentRule.DISABLED

    fun isRoleSelectionMandatory(): Boolean = shouldSelectRole == PreShiftAssignmentRule.MANDATORY

    fun isVehicleSelectionEnabled(): Boolean = shouldSelectVehicle != PreShiftAssignmentRule.DISABLED

    fun isVehicleSelectionMandatory(): Boolean = shouldSelectVehicle == PreShiftAssignmentRule.MANDATORY
}
