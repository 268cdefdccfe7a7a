package evlaria.models

/**
 * Parts of an address as a geocoder or the server gives them.
 */
data class AddressDetails(
    val lat: Double? = null,
    val lng: Double? = null,
    val city: String? = null,
    val street: String? = null,
    val houseNumber: String? = null,
    val zipCode: String? = null,
)
