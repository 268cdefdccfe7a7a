/*
 * Builds tasks from JSON and checks how ClusterFactory and TaskClusterer group them.
 * ClusterFactory groups waypoints at one pickup point. A waypoint claimed by a rejected group must
 * remain free for a later group, and one waypoint per task stands for that task. TaskClusterer
 * groups whole tasks at one drop-off address and skips entries that are null or not eligible. Each
 * test builds its configuration from a cluster mode type and radius.
 */
package evlaria.controllers.task;

import static org.junit.Assert.*;

import evlaria.models.configuration.*;
import evlaria.models.enums.*;
import evlaria.models.tasks.*;

import java.util.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class ClusteringTest {

    /** A waypoint: id, latitude offset from 32.0 in 1e-4 degrees (about 11 m), address, status. */
    static String wp(int id, int north, String address, int status, String inventory) {
        // north / 10000.0 turns the offset into degrees, so 500 puts a waypoint 0.05 degrees north
        // of 32.0.
        return "{\"id\":" + id + ",\"lat\":" + (32 + north / 10000.0) + ",\"lng\":34.0,\"address\":\"" + address
                + "\",\"status\":" + status + ",\"inventory\":[" + inventory + "]}";
    }

    /**
     * Every task built here has status 6 and user_id 9.
     */
    static Task task(int id, String... wayPoints) throws Exception {
        return new Task(new JSONObject("{\"id\":" + id + ",\"status\":6,\"user_id\":9,\"way_points\":["
                + String.join(",", wayPoints) + "]}"));
    }

    static Configuration config(int mode, int radius) throws Exception {
        return new Configuration(new JSONObject("{\"cluster_mode\":true,\"cluster_mode_type\":" + mode
                + ",\"cluster_mode_radius\":" + radius + "}"));
    }

    @Test
    public void waypointVariantClustersPickupsAtOneStore() throws Exception {
        // Both tasks start at Store on the same point. Their homes lie 500 and 900 units north,
        // far apart from each other.
        List<Task> tasks = Arrays.asList(task(1, wp(11, 0, "Store", 0, ""), wp(12, 500, "Home A", 0, "")),
                task(2, wp(21, 0, "Store", 0, ""), wp(22, 900, "Home B", 0, "")));
        Configuration config = config(1, 50);
        ClusterResult result = new ClusterFactory(tasks, () -> config).generateClusters();
        // The pickup grouping is expected to report flags value 1.
        assertEquals(1, result.flags);
        ClusterArea area = result.getPickupClusterAreas().iterator().next();
        assertEquals(2, area.getTaskIds().length);
        assertTrue(area.containsTask(1) && area.containsTask(2));
        assertEquals("Store", area.getAddress());
        Task clusterTask = area.toTask();
        assertTrue(clusterTask.isCluster() && clusterTask.isPickUp());
        // The cluster task keeps task 2's Store waypoint, 21.
        assertEquals(21, clusterTask.getWayPointById(21).getId());
        // An area built from a null task list must still answer UNKNOWN for payment and work as a
        // HashSet element.
        ClusterArea empty = new ClusterArea((List<Task>) null, true);
        assertEquals(PaymentMethod.UNKNOWN, empty.getPaymentMethod());
        assertTrue(new HashSet<>(Arrays.asList(area, empty)).contains(empty));
    }

    @Test
    public void waypointsOfARejectedGroupStayFreeForLaterGroups() throws Exception {
        // a1-a2 33 m, a2-b1 67 m, a1-b1 100 m: only {a2, b1} is a cluster of two tasks.
        List<Task> tasks = Arrays.asList(task(1, wp(11, 0, "A1", 0, ""), wp(12, 3, "A2", 0, "")),
                task(2, wp(21, 9, "B1", 0, "")));
        // A radius of 80 fits the 67 m pair but not the 100 m pair, so only {a2, b1} must form.
        Configuration config = config(1, 80);
        ClusterResult result = new ClusterFactory(tasks, () -> config).generateClusters();
        assertEquals(1, result.getPickupClusterAreas().size());
        long[] ids = result.getPickupClusterAreas().iterator().next().getWayPointIds();
        Arrays.sort(ids);
        assertArrayEquals(new long[]{12, 21}, ids);
    }

    @Test
    public void theSourceWaypointStandsForItsTaskInTheArea() throws Exception {
        // Task 1 has two waypoints on the same Store point, yet only the first, 11, must appear in
        // the area alongside 21.
        List<Task> tasks = Arrays.asList(task(1, wp(11, 0, "Store", 0, ""), wp(12, 0, "Store", 0, "")),
                task(2, wp(21, 0, "Store", 0, "")));
        Configuration config = config(1, 50);
        long[] ids = new ClusterFactory(tasks, () -> config).generateClusters().getPickupClusterAreas().iterator().next().getWayPointIds();
        Arrays.sort(ids);
        assertArrayEquals(new long[]{11, 21}, ids);
    }

    @Test
    public void aFreeTaskOrAMissingEntryJoinsNoTaskCluster() throws Exception {
        String item = "{\"id\":5,\"quantity\":1}";
        // Task 4 matches task 1's layout but carries no user_id. It must stay out of the cluster,
        // and the null entry in the list must be skipped.
        Task free = new Task(new JSONObject("{\"id\":4,\"status\":6,\"way_points\":[" + wp(41, 0, "Store", 3, "") + "," + wp(42, 500, "Tower", 0, item) + "]}"));
        List<Task> tasks = Arrays.asList(task(1, wp(11, 0, "Store", 3, ""), wp(12, 500, "Tower", 0, item)), null,
                task(2, wp(21, 900, "Store 2", 3, ""), wp(22, 502, "Tower", 0, item)), free);
        // Mode type 3 is expected to select TaskClusterer's drop-off grouping. Towers at 500 and
        // 502, about 2 m apart, fall within the radius of 50.
        Configuration config = config(3, 50);
        ClusterArea area = new TaskClusterer(tasks, () -> config).generateClusters().getDropOffClusterAreas().iterator().next();
        assertTrue(area.containsTask(1) && area.containsTask(2) && !area.containsTask(4));
    }

    @Test
    public void taskVariantClustersDropOffsAtOneAddress() throws Exception {
        String item = "{\"id\":5,\"quantity\":1}";
        List<Task> tasks = Arrays.asList(task(1, wp(11, 0, "Store", 3, ""), wp(12, 500, "Tower", 0, item)),
                task(2, wp(21, 900, "Store 2", 3, ""), wp(22, 502, "Tower", 0, item)),
                task(3, wp(31, 0, "Store", 0, ""), wp(32, 500, "Tower", 0, item)));
        Configuration config = config(3, 50);
        ClusterResult result = new TaskClusterer(tasks, () -> config).generateClusters();
        // The drop-off grouping is expected to report flags value 16.
        assertEquals(16, result.flags);
        ClusterArea area = result.getDropOffClusterAreas().iterator().next();
        assertFalse(area.isPickup());
        // Task 3 differs from task 1 only in its Store waypoint's status, 0 rather than 3, and
        // must be left out.
        assertTrue(area.containsTask(1) && area.containsTask(2) && !area.containsTask(3));
        // The area gathers the one inventory item from each of the two grouped tasks.
        assertEquals(2, area.getInventoryItems().size());
    }
}
