/*
 * Covers two flows reached from the task list screen with the server fixture. The first puts a
 * PickupListFragment with two items on the list and uses its two buttons: navigation starts a
 * chooser wrapping a geo intent at the set coordinates, and checkout is refused off shift, then on
 * shift asks through a list dialog before finishing the host with both item ids. The second opens
 * settings from the task list's menu and clicks its rows by position, answering each row's dialog
 * for the first three and opening screens or the server menu with the next three. Finally,
 * starting a task from the list starts a chooser.
 */
package com.galvoria.client.ui.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.*;
import android.app.AlertDialog;
import android.bluetooth.*;
import android.content.*;
import android.view.*;
import android.widget.PopupMenu;

import androidx.appcompat.app.*;
import androidx.fragment.app.DialogFragment;

import com.galvoria.client.ui.activities.*;
import com.galvoria.client.ui.activities.debug.*;
import com.galvoria.client.ui.activities.debug.logs.*;
import com.galvoria.client.util.ui.dialogs.*;
import com.galvoria.client.R;
import com.galvoria.client.ui.preferences.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

import evlaria.models.tasks.*;
import java.util.*;

import server.*;

@RunWith(RobolectricTestRunner.class)
public class DriverActionsPickupAndCarBluetoothTest extends DriverOnServerTest {

    @Test
    public void pickupCheckoutAsksBeforeLeavingItemsAndNavigationOpensTheMapAtThePickupPoint() throws Exception {
        logIn();
        TaskListActivity host = taskList();
        PickupListFragment fragment = new PickupListFragment();
        // The coordinates and address are set before the fragment is added, so its buttons use
        // them.
        fragment.coordinates = new double[]{32.08, 34.78};
        fragment.address = "1 Main St";
        // Item 1 is flagged true and item 2 false, yet both ids are returned as done below.
        fragment.pickupItemList.add(new PickupListFragment.WaypointPickupItem(1, true));
        fragment.pickupItemList.add(new PickupListFragment.WaypointPickupItem(2, false));
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ViewGroup buttons = (ViewGroup) fragment.requireView();
        // The fragment's root holds the buttons by position: child 1 navigates and child 0 checks
        // out.
        buttons.getChildAt(1).performClick();
        Intent chooser = shadowOf(host.getApplication()).getNextStartedActivity();
        // The geo URI places the coordinates in the path and again in the q query, with the comma
        // encoded as %2C.
        assertEquals("geo:32.08,34.78?q=32.08%2C34.78",
                chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getData().toString());

        buttons.getChildAt(0).performClick();
        // Off shift, checkout only shows a toast.
        assertEquals("must start shift", ShadowToast.getTextOfLatestToast());
        startShift();
        buttons.getChildAt(0).performClick();
        // After the first list item is clicked and the warning confirmed, the host finishes with
        // ids 1 and 2 in its result.
        AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(warning).clickOnItem(0);
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(host.isFinishing());
        assertArrayEquals(new long[]{1, 2}, shadowOf(host).getResultIntent().getLongArrayExtra(PickupListFragment.EXTRA_DONE_ITEM_IDS));
    }

    @Test
    public void theTaskListsSettingsChooseTheCarDeviceDetectedOrForgetItAndAutoNavigation() throws Exception {
        logIn();
        Task task = addTask(TASK);
        startShift();
        TaskListActivity list = taskList();
        Menu menu = menu(list);
        menu.performIdentifierAction(R.id.menu_settings, 0);
        // Robolectric only records the intent the menu started, so SettingsActivity is built from
        // it.
        AppCompatActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // Rows are the children of the first view under the content frame and are addressed by
        // index.
        ViewGroup rows = (ViewGroup) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
        // The permission and the one bonded device are set up before row 0 is clicked so that its
        // dialog can list the device.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice chosen = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(chosen));
        // Each row opens a DialogFragment taken as the first fragment of settings; row 1's dialog
        // is clicked as a whole and row 2's through its second child.
        for (int row = 0; row < 3; row++) {
            rows.getChildAt(row).performClick();
            ShadowLooper.idleMainLooper();
            View dialog = ((DialogFragment) settings.getSupportFragmentManager().getFragments().get(0)).requireView();
            if (row == 0) {
                // The chosen paired device counts as the car though it is no car-class device.
                ((ViewGroup) ((ViewGroup) dialog).getChildAt(2)).getChildAt(0).performClick();
                ((ViewGroup) dialog).getChildAt(0).performClick();
                // Detection starts first, then an ACL-connected broadcast for the chosen device
                // makes the detector report a hands-free connection.
                client.carBluetoothDetector.startDetection(app);
                app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, chosen));
            } else {
                (row == 1 ? dialog : ((ViewGroup) dialog).getChildAt(1)).performClick();
            }
            ShadowLooper.idleMainLooper();
        }
        assertTrue(client.carBluetoothDetector.isConnectedToCarHandsFree());
        // Afterwards no address remains stored under car_bt_device, although the detector still
        // reports the device as connected.
        assertNull(app.getSharedPreferences("car_bt_device", 0).getString("address", null));
        // The debug screens and the server menu open from there too.
        for (int row = 3; row < 6; row++) {
            // Rows 3 to 5 are clicked together; the two screens they start are queued in order,
            // and the server menu appears as a fragment.
            rows.getChildAt(row).performClick();
        }
        ShadowLooper.idleMainLooper();
        assertEquals(LogScreen.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertEquals(HomeMapActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.getSupportFragmentManager().getFragments().get(0) instanceof ServerMenuDialog);
        // Starting a task from the list now starts a chooser intent.
        list.onTaskStarted(task);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(list).getNextStartedActivity().getAction());
    }
}
