/*
 * Drives the location permission dialog end to end in Robolectric. The fragment is shown, its
 * request button asks for location, fine location is granted, and the retry button is pressed.
 * After each step the test checks the view model's permission flag, and at the end it checks that
 * the dialog has left the fragment manager.
 */
package com.galvoria.client.ui.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.*;

import androidx.appcompat.app.*;

import com.galvoria.client.R;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class LocationPermissionsFragmentTest {

    @Test
    public void theDriverIsAskedForLocationAndTheDialogClosesOnceItIsGiven() {
        // setup() takes the activity through create, start and resume, so its fragment manager can
        // show a dialog.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LocationPermissionsFragment fragment = new LocationPermissionsFragment();
        fragment.show(activity.getSupportFragmentManager(), LocationPermissionsFragment.TAG);
        // show() only commits the transaction, so the main looper must run before the fragment has
        // a view and a view model to read.
        ShadowLooper.idleMainLooper();
        assertFalse(fragment.getViewModel().getLocationPermission().getValue());

        fragment.requireView().findViewById(R.id.location_permission_request).performClick();
        // One request asks for both fine and coarse location, in that order.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // Only fine location is granted, and that alone is enough for the flag to turn true after
        // the retry.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        fragment.requireView().findViewById(R.id.location_permission_retry).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(fragment.getViewModel().getLocationPermission().getValue());
        // A null lookup by the fragment's tag shows that the dialog dismissed itself once the
        // permission was there.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(LocationPermissionsFragment.TAG));
    }
}
