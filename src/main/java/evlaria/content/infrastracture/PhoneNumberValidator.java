/*
 * One check: whether a phone string, which may be null, is valid.
 */
package evlaria.content.infrastracture;

import androidx.annotation.Nullable;

public interface PhoneNumberValidator {
    boolean isValidPhoneNumber(@Nullable String phone);
}
