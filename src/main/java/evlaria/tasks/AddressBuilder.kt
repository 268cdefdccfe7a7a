/*
 * Accumulates address parts through chainable setters that each store one value and return the
 * same builder. addressDetails merges an AddressDetails into it, copying only valid coordinates
 * and non-blank text, so merging never clears a value already set; fields never set stay null.
 */
package evlaria.tasks

import evlaria.models.AddressDetails
import evlaria.util.LocationUtil

open class AddressBuilder {

    internal var houseNumber: String? = null

    internal var lat: Double? = null

    internal var lng: Double? = null

    internal var secondLineAddress: String? = null

    internal var city: String? = null

    internal var zipCode: String? = null

    internal var address: String? = null

    internal var street: String? = null

    open fun houseNumber(houseNumber: String): AddressBuilder {
        this.houseNumber = houseNumber
        return this
    }

    open fun lat(lat: Double?): AddressBuilder {
        this.lat = lat
        return this
    }

    open fun lng(lng: Double?): AddressBuilder {
        this.lng = lng
        return this
    }

    open fun secondLineAddress(secondLineAddress: String?): AddressBuilder {
        this.secondLineAddress = secondLineAddress
        return this
    }

    open fun city(city: String): AddressBuilder {
        this.city = city
        return this
    }

    open fun zipCode(zipCode: String?): AddressBuilder {
        this.zipCode = zipCode
        return this
    }

    open fun address(address: String?): AddressBuilder {
        this.address = address
        return this
    }

    open fun street(street: String): AddressBuilder {
        this.street = street
        return this
    }

    fun addressDetails(addressDetails: AddressDetails): AddressBuilder {
        // Inside run, bare names such as lat and zipCode resolve to addressDetails, so the
        // builder's own zip code needs the this@AddressBuilder qualifier.
        addressDetails.run {
            // Each coordinate is copied only when valid, so an invalid one never replaces a value
            // already set.
            if (LocationUtil.isValidCoordinate(lat)) lat(lat)
            if (LocationUtil.isValidCoordinate(lng)) lng(lng)
            // A null or blank city, street or house number is skipped, while a non-blank one
            // overwrites the current value.
            city?.let { if (!it.isBlank()) city(it) }
            street?.let { if (!it.isBlank()) street(it) }
            houseNumber?.let { if (!it.isBlank()) houseNumber(it) }
            // Only take the zip code when none has been set on the builder yet
            if (this@AddressBuilder.zipCode.isNullOrBlank() && zipCode?.isNotBlank() == true) {
                // For example, a builder zip of "" with a details zip of "10115" takes "10115",
                // but a builder zip that is already non-blank is kept.
                zipCode(zipCode)
            }
        }
        return this
    }
}
