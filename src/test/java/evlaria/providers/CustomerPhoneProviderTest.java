package evlaria.providers;

import evlaria.connection.http.api.*;
import evlaria.models.configuration.*;
import evlaria.models.tasks.*;

import java.util.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CustomerPhoneProviderTest {
    @Rule
    public final ApiFixture fx = new ApiFixture();
    private final List<String> phones = new ArrayList<>();

    private void phoneOf(String waypointJson, String configJson) throws Exception {
        Configuration config = new Configuration(new JSONObject(configJson));
        CustomerPhoneProvider provider = new CustomerPhoneProvider(fx.api, () -> config,
                phone -> phone != null, () -> true, fx.executors);
        provider.getCustomerPhone(new Waypoint(new JSONObject(waypointJson), 4), phones::add);
    }

    @Test
    public void waypointThenCustomerThenMaskedThenTemplate() throws Exception {
        phoneOf("{'id':9,'phone':'555,1','customer':{'phone':'777'}}", "{}");
        phoneOf("{'id':9,'customer':{'phone':''},'extra_customers':[{'phone':'888;2'}]}", "{}");
        fx.server.maskedPhones.put(9L, "999,3");
        phoneOf("{'id':9}", "{'mask_phone_numbers':true}");
        phoneOf("{'id':9}", "{'customer_phone_number_template':'100,{task_id},{way_point_id}'}");
        assertEquals(List.of("555P1", "888W2", "999P3", "100P4P9"), phones);
    }
}
