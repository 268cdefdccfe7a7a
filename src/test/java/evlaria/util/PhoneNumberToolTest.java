/*
 * Checks PhoneNumberTool with libphonenumber's PhoneNumberUtil and DeviceCountryUtil under
 * Robolectric. A +44 number is read as GB and valid, and a number without a prefix is judged in
 * the device's country. A two-digit or empty string is invalid.
 */
package evlaria.util;

import static org.junit.Assert.*;

import io.michaelrocks.libphonenumber.android.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class PhoneNumberToolTest {
    @Test
    public void numbersAreCheckedInTheirOwnOrTheDeviceCountry() {
        PhoneNumberUtil util = PhoneNumberUtil.createInstance(RuntimeEnvironment.getApplication());
        DeviceCountryUtil country = new DeviceCountryUtil(RuntimeEnvironment.getApplication(), util);
        PhoneNumberTool tool = new PhoneNumberTool(util, country);
        assertEquals("GB", country.getCountryCode("+44 20 7946 0958"));
        assertTrue(tool.isValidPhoneNumber("+44 20 7946 0958"));
        assertTrue(tool.isValidPhoneNumber("(415) 555-2671"));
        assertFalse(tool.isValidPhoneNumber("12"));
        assertFalse(tool.isValidPhoneNumber(""));
    }
}
