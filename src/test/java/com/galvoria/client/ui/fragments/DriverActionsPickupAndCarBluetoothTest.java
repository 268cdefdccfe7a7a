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
import android.os.*;
import android.view.*;

import androidx.appcompat.app.*;
import androidx.fragment.app.FragmentManager;

import com.galvoria.client.ui.activities.*;
import com.galvoria.client.ui.dialogs.*;
import com.galvoria.client.ui.preferences.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;

import server.*;

@RunWith(RobolectricTestRunner.class)
public class DriverActionsPickupAndCarBluetoothTest extends DriverOnServerTest {
    final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    final FragmentManager fragments = activity.getSupportFragmentManager();

    @Test
    public void pickupCheckoutAsksBeforeLeavingItemsAndNavigationOpensTheMapAtThePickupPoint() throws Exception {
        logIn();
        TaskListActivity host = Robolectric.buildActivity(TaskListActivity.class).setup().get();
        PickupListFragment fragment = new PickupListFragment();
        fragment.coordinates = new double[]{32.08, 34.78};
        fragment.address = "1 Main St";
        fragment.pickupItemList.add(new PickupListFragment.WaypointPickupItem(1, true));
        fragment.pickupItemList.add(new PickupListFragment.WaypointPickupItem(2, false));
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ViewGroup buttons = (ViewGroup) fragment.requireView();
        buttons.getChildAt(1).performClick();
        Intent chooser = shadowOf(host.getApplication()).getNextStartedActivity();
        assertEquals("geo:32.08,34.78?q=32.08%2C34.78",
                chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getData().toString());

        buttons.getChildAt(0).performClick();
        assertEquals("must start shift", ShadowToast.getTextOfLatestToast());
        startShift();
        buttons.getChildAt(0).performClick();
        AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(warning).clickOnItem(0);
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(host.isFinishing());
        assertArrayEquals(new long[]{1, 2}, shadowOf(host).getResultIntent().getLongArrayExtra(PickupListFragment.EXTRA_DONE_ITEM_IDS));
    }

    @Test
    public void theCarDeviceSettingIsClearedAndThePickerKeepsTheSelectedDeviceOrIsCancelled() {
        CarBTDevicePreferenceDialogFragment setting = new CarBTDevicePreferenceDialogFragment();
        setting.show(fragments, "setting");
        ShadowLooper.idleMainLooper();
        setting.preference.setSelectedDevice("AA:BB");
        SharedPreferences stored = activity.getSharedPreferences("car_bt_device", 0);
        assertEquals("AA:BB", stored.getString("address", null));
        setting.requireView().performClick();
        ShadowLooper.idleMainLooper();
        assertNull(stored.getString("address", null));
        assertNull(fragments.findFragmentByTag("setting"));

        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")));
        CarBTSelectionDialog picker = new CarBTSelectionDialog();
        picker.show(fragments, "picker");
        ShadowLooper.idleMainLooper();
        ((ViewGroup) ((ViewGroup) picker.requireView()).getChildAt(2)).getChildAt(0).performClick();
        ((ViewGroup) picker.requireView()).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("00:11:22:33:44:55", stored.getString("address", null));
        assertNull(fragments.findFragmentByTag("picker"));
        picker = new CarBTSelectionDialog();
        picker.show(fragments, "picker");
        ShadowLooper.idleMainLooper();
        ((ViewGroup) picker.requireView()).getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(fragments.findFragmentByTag("picker"));
    }
}
