/*
 * Plain JUnit checks, without Robolectric, of two model helpers: AddressBuilder merging
 * AddressDetails over values already set, and the SQL and column order RunDbInfo gives for the
 * Runs table.
 */
package evlaria.tasks;

import static org.junit.Assert.*;

import evlaria.models.*;
import evlaria.storage.db.*;

import org.junit.*;

public class AddressAndRunsTableTest {

    @Test
    public void addressDetailsFillTheBuilderKeepingItsZipCode() {
        AddressBuilder builder = new AddressBuilder().zipCode("111").street("Main").city("Old");
        // The details replace lat, lng (with null), city and house number, but the blank street "
        // " leaves "Main", and the builder's zip "111" is kept over "222".
        builder.addressDetails(new AddressDetails(32.1, null, "Haifa", " ", "12", "222"));
        assertEquals(32.1, builder.getLat$client(), 0);
        assertNull(builder.getLng$client());
        assertEquals("Haifa", builder.getCity$client());
        assertEquals("Main", builder.getStreet$client());
        assertEquals("12", builder.getHouseNumber$client());
        assertEquals("111", builder.getZipCode$client());
    }

    @Test
    public void runsTableSchema() {
        assertEquals("CREATE TABLE IF NOT EXISTS Runs(id INTEGER PRIMARY KEY, uuid TEXT, planned_route_id INTEGER, "
                + "planned_route_title TEXT, planned_route_external_id TEXT, start_time TEXT, end_time TEXT, "
                + "scheduled_start_time TEXT, scheduled_end_time TEXT, run_configuration_id INTEGER)",
                RunDbInfo.INSTANCE.getCreateRunsTableSqlCommand());
        // Index 9 is the tenth and last column in the CREATE statement, so the key array follows
        // the column order.
        assertEquals("run_configuration_id", RunDbInfo.INSTANCE.getRunsTableColumnsKeys()[9]);
    }
}
