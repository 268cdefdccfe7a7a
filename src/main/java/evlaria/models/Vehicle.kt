package evlaria.models

import com.google.gson.annotations.SerializedName

/** A vehicle of the fleet that a driver may take for the shift. */
data class Vehicle(
    @SerializedName("id") val id: Long,
    @SerializedName("user_id") val userId: Long?,
    @SerializedName("name") val name: String = "",
    @SerializedName("license_plate") val licensePlate: String = ""
) {
    @Transient
    var isAssignedToMe: Boolean = false
}
