package com.galvoria.client.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.*;
import android.os.*;
import android.view.*;
import android.widget.*;

import androidx.annotation.*;
import androidx.appcompat.app.*;
import androidx.localbroadcastmanager.content.*;

import com.galvoria.client.*;
import com.galvoria.client.controllers.*;
import com.galvoria.client.ui.interfaces.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

import com.google.android.gms.location.*;

import evlaria.content.*;
import evlaria.models.configuration.*;
import evlaria.models.tasks.*;

@RunWith(RobolectricTestRunner.class)
public class WayPointScreenTest {
    public static class Host extends AppCompatActivity implements WayPointFragment.WayPointFragmentInteractionListener,
            com.galvoria.client.util.ui.ForegroundAwareContext {
        Task task;
        Configuration config = new Configuration(new JSONObject());
        int activity = DetectedActivity.STILL;
        int messaged;
        int navigated;
        int called;
        final java.util.List<Task> started = new java.util.ArrayList<>();
        public void onMessageCustomer(@NonNull evlaria.models.tasks.Waypoint waypoint) { messaged++; }
        public void onNavigateToWayPoint(@NonNull evlaria.models.tasks.Waypoint waypoint) { navigated++; }
        public int getCurrentUserActivity() { return activity; }
        public int getCurrentUserActivityConfidenceLevel() { return 80; }
        public boolean isInForeground() { return true; }
        public boolean isActive() { return true; }
        public void onCallCustomer(@NonNull TextView phoneText, @NonNull evlaria.models.tasks.Waypoint waypoint) { called++; }
        public void onWayPointProgress(long wayPointId) { }
        public void doWhenOnShift(@NonNull OnShiftExecutable executable) { executable.execute(); }
        public void tryStartTask(@NonNull Task task, @NonNull ResultCallback callback) { started.add(task); callback.onResult(null); }
        public Task getLocalTask(long taskId) { return task != null && task.getId() == taskId ? task : null; }
        @NonNull public Configuration getConfig() { return config; }
        @NonNull public BringgApp getApp() { return (BringgApp) getApplication(); }
    }

    private static Task task(String address) throws Exception {
        return new Task(new JSONObject("{\"id\":7,\"way_points\":[{\"id\":70,\"address\":\"" + address + "\"}]}"));
    }

    @Test
    public void taskUpdatedBroadcastRedrawsTheWaypoint() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.task = task("1 Old Road");
        WayPointFragment fragment = WayPointFragment.newInstance(7, 70);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, WayPointFragment.TAG).commitNow();
        TextView address = fragment.requireView().findViewById(R.id.way_point_address);
        assertEquals("1 Old Road", address.getText().toString());

        host.task = task("2 New Road");
        LocalBroadcastManager.getInstance(host).sendBroadcast(new Intent("task updated"));
        ShadowLooper.idleMainLooper();
        assertEquals("2 New Road", address.getText().toString());
    }

    @Test
    public void messagingTheCustomerWhileDrivingWaitsForTheDriversWordAndNavigationOpens() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.task = task("1 Old Road");
        host.config = new Configuration(new JSONObject("{\"forbid_messaging_while_driving\":true}"));
        WayPointFragment fragment = WayPointFragment.newInstance(7, 70);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, WayPointFragment.TAG).commitNow();
        fragment.requireView().findViewById(R.id.button_message_customer).performClick();
        assertEquals(1, host.messaged);

        host.activity = DetectedActivity.IN_VEHICLE;
        fragment.requireView().findViewById(R.id.button_message_customer).performClick();
        assertEquals(1, host.messaged);
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, host.messaged);

        fragment.requireView().findViewById(R.id.button_navigate).performClick();
        assertEquals(1, host.navigated);
    }

    @Test
    public void theActionButtonStartsAnAcceptedTaskAndThePhoneCallsTheCustomer() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.task = new Task(new JSONObject("{\"id\":7,\"status\":6,\"user_id\":3,\"way_points\":[{\"id\":70,\"phone\":\"+14155550100\"}]}"));
        WayPointFragment fragment = WayPointFragment.newInstance(7, 70);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, WayPointFragment.TAG).commitNow();
        fragment.buttonAppointmentAction.performClick();
        assertEquals(7, host.started.get(0).getId());

        fragment.requireView().findViewById(R.id.way_point_phone).performClick();
        assertEquals(1, host.called);
    }

    @Test
    public void pagerTakesTouchesAndReportsTheChosenTransport() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        WaypointPagerFragment pager = new WaypointPagerFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, pager, WaypointPagerFragment.TAG).commitNow();
        long now = SystemClock.uptimeMillis();
        assertTrue(pager.requireView().findViewById(R.id.way_point_pager)
                .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0)));

        int[] chosen = {-1};
        pager.showChooseActivityTypeView(7, 70, type -> chosen[0] = type);
        pager.requireView().findViewById(R.id.button_activity_walking).performClick();
        assertEquals(WaypointPagerFragment.ACTIVITY_TYPE_WALKING, chosen[0]);
        pager.mapTypeToggle.performClick();
        assertEquals("street_view", pager.currentMapType);
    }
}
