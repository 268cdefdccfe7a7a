/*
 * Tests the pre-shift form when vehicle selection is mandatory. Starting a shift from the scan
 * screen opens the form instead of starting the shift. Picking the one vehicle from the server's
 * list enables the start button. The form's OK result, passed back to the scan screen, starts the
 * shift on the server.
 */
package com.galvoria.client.ui.shift.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.view.*;
import android.widget.*;

import com.galvoria.client.*;
import com.galvoria.client.ui.activities.*;

import com.google.gson.*;

import evlaria.connection.http.api.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

import server.*;

@RunWith(RobolectricTestRunner.class)
public class StartShiftFormTest extends DriverOnServerTest {

    @Before
    public void setUp() throws Exception {
        // One vehicle with id 3, name Van and plate 12-345; the configuration that makes vehicle
        // selection mandatory is loaded at login, hence the wait.
        server.addVehicle(3, "Van", "12-345", null);
        server.configuration = JsonParser.parseString("{\"pre_shift_assignments\":{\"should_select_vehicle\":\"mandatory\"}}").getAsJsonObject();
        logIn();
        ApiFixture.await(() -> client.getConfiguration().getPreShiftAssignmentsConfig().isEnabled());
    }

    @Test
    public void theFormAssignsAVehicleAndThenTheShiftStarts() throws Exception {
        ScanActivity screen = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // With pre-shift assignments enabled, startShift only launches the form.
        screen.startShift();
        Intent form = shadowOf(screen).getNextStartedActivity();
        assertEquals(StartShiftFormActivity.class.getName(), form.getComponent().getClassName());
        StartShiftFormActivity activity = Robolectric.buildActivity(StartShiftFormActivity.class, form).setup().get();
        // The start button stays disabled until a vehicle is chosen.
        assertFalse(activity.findViewById(R.id.button_start_shift).isEnabled());

        // The vehicle field responds to a touch release, not a click. The list is loaded
        // asynchronously, so the test waits until it exists and holds one entry.
        activity.findViewById(R.id.et_vehicle).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ApiFixture.await(() -> activity.findViewById(R.id.vehicle_list) != null
                && ((ListView) activity.findViewById(R.id.vehicle_list)).getCount() == 1);
        ListView vehicles = activity.findViewById(R.id.vehicle_list);
        // List entries show name and plate, while the field afterwards shows only the name.
        assertEquals("Van 12-345", vehicles.getItemAtPosition(0));
        vehicles.performItemClick(null, 0, 0);
        ApiFixture.await(() -> activity.findViewById(R.id.button_start_shift) != null
                && activity.findViewById(R.id.button_start_shift).isEnabled());
        assertEquals("Van", ((EditText) activity.findViewById(R.id.et_vehicle)).getText().toString());

        activity.findViewById(R.id.button_start_shift).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Robolectric does not return activity results on its own, so the form's result is handed
        // to the scan screen by hand; the shift then starts asynchronously.
        shadowOf(screen).receiveResult(form, Activity.RESULT_OK, null);
        ApiFixture.await(client::isOnShift);
        assertEquals(1, server.shifts.size());
    }
}
