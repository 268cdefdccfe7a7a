/*
 * Decides whether a text is a valid phone number for the PhoneNumberValidator contract, using
 * libphonenumber. The DeviceCountryProvider supplies the default region, so an international
 * number is checked against its own country and a national one against the device's.
 */
package evlaria.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.content.infrastracture.PhoneNumberValidator;
import evlaria.providers.DeviceCountryProvider;
import evlaria.util.ext.StringExtensions;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

/** Checks phone numbers, reading a national number as one of the device's country. */
public class PhoneNumberTool implements PhoneNumberValidator {
    @NonNull
    public final PhoneNumberUtil phoneNumberUtil;
    @NonNull
    public final DeviceCountryProvider countryProvider;

    public PhoneNumberTool(@NonNull PhoneNumberUtil phoneNumberUtil, @NonNull DeviceCountryProvider countryProvider) {
        this.phoneNumberUtil = phoneNumberUtil;
        this.countryProvider = countryProvider;
    }

    @Override
    public boolean isValidPhoneNumber(@Nullable String phone) {
        if (StringExtensions.isNullOrEmpty(phone)) {
            return false;
        }
        try {
            // Text the library can't parse returns false instead of throwing. A number that parses
            // but isn't assigned fails isValidNumber.
            return phoneNumberUtil.isValidNumber(phoneNumberUtil.parse(phone, countryProvider.getCountryCode(phone)));
        } catch (NumberParseException e) {
            return false;
        }
    }
}
