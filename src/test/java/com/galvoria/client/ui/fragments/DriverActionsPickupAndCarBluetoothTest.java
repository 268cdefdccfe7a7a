package com.galvoria.client.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.galvoria.client.ui.dialogs.CarBTSelectionDialog;
import com.galvoria.client.ui.preferences.CarBTDevicePreferenceDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ui.click.TertiaryClickHandler;

/** Driver actions are submitted for their shift rule, pickup navigation opens the map, and the car Bluetooth dialogs close and clear. */
@RunWith(RobolectricTestRunner.class)
public class DriverActionsPickupAndCarBluetoothTest {
    final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    final FragmentManager fragments = activity.getSupportFragmentManager();

    @Test
    public void driverActionsAreSubmittedForTheShiftRuleTheyAreShownFor() {
        List<String> submitted = new ArrayList<>();
        for (String rule : new String[]{"before_start_shift", "before_end_shift"}) {
            DriverActionsFragment fragment = new DriverActionsFragment();
            Bundle arguments = new Bundle();
            arguments.putString(DriverActionsFragment.ARG_RULE, rule);
            fragment.setArguments(arguments);
            fragment.endShiftPayload = arguments;
            fragment.submitListener = new DriverActionsFragment.SubmitListener() {
                @Override public void onSubmitClicked(DriverActionsFragment shown) { submitted.add("start"); }
                @Override public void onSubmitClicked(DriverActionsFragment shown, Bundle payload) { submitted.add("end " + payload.getString("rule")); }
            };
            fragments.beginTransaction().add(android.R.id.content, fragment).commitNow();
            fragment.requireView().performClick();
        }
        assertEquals(Arrays.asList("start", "end before_end_shift"), submitted);
    }

    @Test
    public void pickupNavigationOpensTheMapAtThePickupPoint() {
        PickupListFragment fragment = new PickupListFragment();
        fragment.coordinates = new double[]{32.08, 34.78};
        fragment.address = "1 Main St";
        new TertiaryClickHandler(fragment).onClick(new View(activity));
        Intent chooser = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("geo:32.08,34.78?q=32.08%2C34.78",
                chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getData().toString());
    }

    @Test
    public void theCarDeviceSettingIsClearedAndThePickerCancelled() {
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

        CarBTSelectionDialog picker = new CarBTSelectionDialog();
        picker.show(fragments, "picker");
        ShadowLooper.idleMainLooper();
        picker.requireView().performClick();
        ShadowLooper.idleMainLooper();
        assertNull(fragments.findFragmentByTag("picker"));
    }
}
