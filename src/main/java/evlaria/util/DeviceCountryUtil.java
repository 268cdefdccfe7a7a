/*
 * Picks the region code to read a phone number in. getCountryCode uses the region an international
 * number names, and otherwise falls back to getDeviceCountry, which tries the SIM country, then
 * the network country, then the default locale.
 */
package evlaria.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

import evlaria.providers.DeviceCountryProvider;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

import java.util.Locale;

/**
 * The country of a phone number: the one an international number names, otherwise the SIM's, the
 * network's or the device locale's country.
 */
public class DeviceCountryUtil implements DeviceCountryProvider {
    @NonNull
    public final Context context;
    @NonNull
    public final PhoneNumberUtil phoneNumberUtil;

    public DeviceCountryUtil(@NonNull Context context, @NonNull PhoneNumberUtil phoneNumberUtil) {
        this.context = context;
        this.phoneNumberUtil = phoneNumberUtil;
    }

    @NonNull
    @Override
    public String getCountryCode(String phone) {
        // Only text starting with '+' is parsed, with a null default region, because a national
        // number names no country of its own and would fail to parse.
        if (phone != null && phone.trim().startsWith("+")) {
            try {
                String region = phoneNumberUtil.getRegionCodeForNumber(phoneNumberUtil.parse(phone, null));
                // A parsed number can still map to no region: null or the library's unknown-region
                // code. Both fall through to the device's country.
                if (region != null && !"ZZ".equals(region)) {
                    return region;
                }
            } catch (NumberParseException ignored) {
                // Not a valid international number: the device's country is used.
            }
        }
        return getDeviceCountry();
    }

    @NonNull
    public String getDeviceCountry() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            String sim = telephonyManager.getSimCountryIso();
            // The length check skips an empty or malformed value. The code is upper-cased with
            // Locale.US so the default locale's case rules can't change it.
            if (sim != null && sim.length() == 2) {
                return sim.toUpperCase(Locale.US);
            }
            String network = telephonyManager.getNetworkCountryIso();
            if (network != null && network.length() == 2) {
                return network.toUpperCase(Locale.US);
            }
        }
        // This can be empty when the default locale has no country.
        return Locale.getDefault().getCountry().toUpperCase(Locale.US);
    }
}
