package evlaria.providers;

import evlaria.connection.http.api.ApiFixture;
import evlaria.models.configuration.Configuration;
import evlaria.models.tasks.Waypoint;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
