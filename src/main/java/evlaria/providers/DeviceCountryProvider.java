package evlaria.providers;

import androidx.annotation.NonNull;

public interface DeviceCountryProvider {
    /** The ISO country of the phone number, or the device's country when the number names none. */
    @NonNull
    String getCountryCode(String phone);
}
