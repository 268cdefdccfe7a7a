/*
 * Checks how a home is read from configuration JSON, and that homes whose polygons differ only in
 * order are equal and work as the same map key.
 */
package evlaria.models;

import static org.junit.Assert.*;

import java.util.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    static Home home(String area) throws Exception {
        // lng is given as the string "null", and the beacon id is upper-case, so both lookups
        // below test how the parser reads them.
        return new Home(new JSONObject("{\"id\":7,\"lat\":32.08,\"lng\":\"null\",\"home_area\":" + area
                + ",\"beacon_config\":{\"enabled\":true,\"beacon_ids\":[\"AB-1\"]}}"));
    }

    @Test
    public void homeIsReadFromConfigurationJson() throws Exception {
        Home home = home("[[{\"lat\":1,\"lng\":2},{\"lat\":1,\"lng\":3}]]");
        assertEquals(7, home.getId());
        // The string "null" longitude reads as 0.
        assertEquals(0, home.getLng(), 0);
        // The home read from this JSON is expected to be invalid.
        assertFalse(home.isValid());
        assertTrue(home.isPolygonEnabled());
        // Beacon ids match regardless of case, so AB-1 is found as ab-1.
        assertTrue(home.hasBeaconId("ab-1"));
        // An empty home area leaves polygons disabled.
        assertFalse(home("[]").isPolygonEnabled());
    }

    @Test
    public void equalHomesAreOneMapKey() throws Exception {
        Home a = home("[[{\"lat\":1,\"lng\":2}],[{\"lat\":5,\"lng\":6}]]");
        // b lists the same two polygons as a, in reverse order.
        Home b = home("[[{\"lat\":5,\"lng\":6}],[{\"lat\":1,\"lng\":2}]]");
        Map<Home, String> states = new HashMap<>();
        states.put(a, "inside");
        assertEquals(a, b);
        // Equal homes must also hash alike, so b finds the value stored under a.
        assertEquals("inside", states.get(b));
    }
}
