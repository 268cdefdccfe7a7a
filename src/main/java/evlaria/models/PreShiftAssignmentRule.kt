package evlaria.models

import com.google.gson.annotations.SerializedName

/** Whether the driver chooses an assignment (vehicle, role) before the shift starts. */
enum class PreShiftAssignmentRule {
    @SerializedName("disabled")
    DISABLED,

    @SerializedName("optional")
    OPTIONAL,

    @SerializedName("mandatory")
    MANDATORY
}
