/*
 * Drives screens through the live data and event streams they observe and checks how each screen
 * reacts. Each test builds its activity with Robolectric's setup, then pushes values into the
 * app's SDK client or the activity's own fields. Where posted work must run before asserting, the
 * test idles the main looper. The cases cover the pending tasks banner, the drawer arrow, the
 * floating inventory card, one-time scan events, group scan mode with its confirmation dialog, and
 * the home state list.
 */
package app.callbacks2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.*;
import android.widget.*;

import com.galvoria.client.*;
import com.galvoria.client.controllers.*;
import com.galvoria.client.ui.activities.*;
import com.galvoria.client.ui.activities.debug.*;
import com.galvoria.client.ui.fragments.*;

import evlaria.content.floating_inventory.*;
import evlaria.location.home.*;
import evlaria.models.*;
import evlaria.models.scan.*;
import evlaria.models.tasks.*;
import evlaria.util.event.*;

import java.util.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import android.app.*;
import android.content.*;

@RunWith(RobolectricTestRunner.class)
public class MultiTargetObserverTest {
    /**
     * The cast requires the manifest's application to be BringgApp for any test here to run.
     */
    final BringgApp app = (BringgApp) RuntimeEnvironment.getApplication();

    String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void pickupQueueReplacesTheTaskListOnlyWhenAllowedUntilTapped() {
        TaskListActivity activity = Robolectric.buildActivity(TaskListActivity.class).setup().get();
        // Before the configuration allows pending tasks, pending data brings up no banner.
        app.getSDKClientInstance().pendingTasksData.setValue(new PendingTasksData(3, 2, 1));
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(PendingTasksDataFragment.TAG));

        // Saving the allow_getting_pending_tasks flag first lets the next value show the banner
        // with its three counts.
        app.getSDKClientInstance().getKeyValueStorage().save("configuration", "{\"allow_getting_pending_tasks\":true}");
        app.getSDKClientInstance().pendingTasksData.setValue(new PendingTasksData(3, 2, 1));
        ShadowLooper.idleMainLooper();
        View banner = activity.getSupportFragmentManager().findFragmentByTag(PendingTasksDataFragment.TAG).requireView();
        assertEquals("Being prepared: 3", text(banner, R.id.pending_tasks_being_prepared));
        assertEquals("Ready: 2", text(banner, R.id.pending_tasks_ready));
        assertEquals("Drivers in queue: 1", text(banner, R.id.pending_tasks_drivers_in_queue));

        // Tapping the banner removes it and brings the task list fragment back into view.
        banner.performClick();
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(PendingTasksDataFragment.TAG));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(TaskListFragment.TAG).isVisible());
    }

    @Test
    public void drawerScreenFollowsTheDrawerStateAndTheFloatingInventory() throws Exception {
        // The value set before the activity is built is what the arrow shows at creation, and the
        // later change is followed without idling.
        app.drawerEnabled.setValue(false);
        TaskListActivity activity = Robolectric.buildActivity(TaskListActivity.class).setup().get();
        assertFalse(activity.drawerArrow.isEnabled());
        app.drawerEnabled.setValue(true);
        assertTrue(activity.drawerArrow.isEnabled());

        View card = activity.findViewById(R.id.pending_floating_inventory_card);
        List<FloatingInventoryItem> items = List.of(new FloatingInventoryItem(new JSONObject("{\"id\":1,\"serial\":\"S1\"}")));
        // A non-empty item list shows the pending card, and an empty list hides it with GONE.
        app.getSDKClientInstance().getFloatingInventoryData().itemsLiveData.setValue(items);
        assertEquals(View.VISIBLE, card.getVisibility());
        app.getSDKClientInstance().getFloatingInventoryData().itemsLiveData.setValue(Collections.emptyList());
        assertEquals(View.GONE, card.getVisibility());
    }

    @Test
    public void aScanEventIsTakenOnce() {
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // The same Event object is posted twice to check that its content is taken only once,
        // since the second post leaves pendingOnShiftExecutable null.
        Event<ScanData> event = new Event<>(new ScanData("PKG-7", true));
        activity.scanEvents.setValue(event);
        // The taken scan is held as the first argument of the ScanOrTaskExecutable in
        // pendingOnShiftExecutable.
        ScanData taken = (ScanData) ((ScanOrTaskExecutable) activity.pendingOnShiftExecutable).firstArgument;
        assertEquals("PKG-7", taken.getScanString());
        assertTrue(taken.isManual());

        activity.pendingOnShiftExecutable = null;
        activity.scanEvents.setValue(event);
        assertNull(activity.pendingOnShiftExecutable);
    }

    @Test
    public void inGroupModeScansAreCollectedAndLeavingItIsConfirmed() {
        DrawerScanWithModesActivity activity = Robolectric.buildActivity(DrawerScanWithModesActivity.class).setup().get();
        // The content root's first child holds the mode controls, and that child's own first child
        // toggles group mode.
        View modes = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) modes).getChildAt(0).performClick();
        // In group mode the scan string is collected rather than turned into a pending executable.
        activity.scanEvents.setValue(new Event<>(new ScanData("PKG-8", false)));
        assertEquals(List.of("PKG-8"), activity.scanStringsToGroup);
        assertNull(activity.pendingOnShiftExecutable);

        ((ViewGroup) modes).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isGroupMode);
        assertTrue(activity.scanStringsToGroup.isEmpty());
    }

    @Test
    public void selectionTogglesLeaveGroupModeOnceConfirmed() {
        DrawerScanWithModesActivity activity = Robolectric.buildActivity(DrawerScanWithModesActivity.class).setup().get();
        ViewGroup bar = activity.transitionContainer;
        bar.getChildAt(0).performClick();
        bar.getChildAt(2).performClick();
        activity.scanEvents.setValue(new Event<>(new ScanData("PKG-9", false)));
        bar.getChildAt(3).performClick();
        assertEquals(View.GONE, activity.selectionControls.getVisibility());
        bar.getChildAt(3).performClick();
        bar.getChildAt(2).performClick();
        // The first idle lets the dialog show before its positive button is clicked, and the
        // second lets the confirmed change apply.
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        bar.getChildAt(2).performClick();
        assertEquals(View.GONE, activity.selectionToolbar.getVisibility());
    }

    @Test
    public void homeMapListsEachHomesState() throws Exception {
        HomeMapActivity activity = Robolectric.buildActivity(HomeMapActivity.class).setup().get();
        // A home whose state is AT_HOME should be listed as its id followed by the state name.
        Home home = new Home(new JSONObject("{\"id\":4,\"lat\":32.08,\"lng\":34.78}"));
        app.getSDKClientInstance().getHomeBaseManager().homeStates.setValue(Map.of(home, new HomeStateData(HomeState.AT_HOME, 1L)));
        assertEquals("home 4: AT_HOME", activity.itemsView.getText().toString());
    }
}
