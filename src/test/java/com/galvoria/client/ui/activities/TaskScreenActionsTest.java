/*
 * Drives the task screen end to end against the server fixture inherited from DriverOnServerTest.
 * Each test starts logged in and on shift with task 6 present, then installs task configuration 9,
 * whose action_data decides which waypoint actions exist, opens the screen and clicks through its
 * dialogs. Assertions read back what the server recorded for tasks, notes, images and breaks, so
 * the tests wait with ApiFixture.await wherever a request finishes off the main thread. Dialogs
 * are always fetched as the latest one shown, so the order of clicks within a test matters.
 */
package com.galvoria.client.ui.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.widget.*;

import com.galvoria.client.*;
import com.galvoria.client.ui.actions.*;
import com.google.android.gms.location.*;
import com.google.gson.*;

import evlaria.connection.http.api.*;
import evlaria.models.tasks.*;

import org.json.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

import server.*;

@RunWith(RobolectricTestRunner.class)
public class TaskScreenActionsTest extends DriverOnServerTest {
    /**
     * Task 6 with one waypoint, id 60, both at status 2 and linked to configuration 9, the id that
     * open() installs.
     */
    static final String CHECKED_IN = "{\"id\":6,\"status\":2,\"user_id\":7,\"task_configuration_id\":9,"
            + "\"way_points\":[{\"id\":60,\"status\":2,\"address\":\"2 Side St\"}]}";

    /**
     * The configuration is added and refreshed before the screen opens, so the screen is built
     * with these actions; actionData is spliced in raw and must be a JSON array literal.
     */
    TaskActivity open(long taskId, String actionData) throws Exception {
        server.configuration.add("task_configurations",
                JsonParser.parseString("[{\"id\":9,\"action_data\":" + actionData + "}]"));
        refreshConfig();
        return openTask(taskId);
    }

    /** The task screen of task 6 with its one action picked from the waypoint's list. */
    TaskActivity openAndPick(String actionData) throws Exception {
        TaskActivity activity = open(6, actionData);
        // Tapping the address opens the waypoint's action list, and item 0 is the only action in
        // the given data.
        activity.findViewById(R.id.way_point_address).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Runs the work the pick posted before the activity is handed back.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Reads the first waypoint of the server's first task, which in these tests is task 6 from
     * setUp; task 8, when added, is the second.
     */
    int waypointStatus() {
        return server.tasks.get(0).getAsJsonArray("way_points").get(0).getAsJsonObject().get("status").getAsInt();
    }

    @Before
    public void setUp() throws Exception {
        logIn();
        startShift();
        addTask(CHECKED_IN);
    }

    @Test
    public void checkoutAsksForTheMandatoryNoteAndFollowsOnceTheNoteIsSent() throws Exception {
        TaskActivity activity = open(6, "[{\"id\":31,\"action\":\"take_note\",\"rule\":5,\"title\":\"Gate code\"}]");
        activity.findViewById(R.id.way_point_address).performClick();
        // The address list shows each action by its title.
        assertEquals("Gate code", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
        // Dismissing without picking leaves the mandatory note undone, so the checkout below has
        // to ask for it.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        activity.findViewById(R.id.button_next_way_point).performClick();
        ShadowLooper.idleMainLooper();
        // While the note is still owed, the next-waypoint button leaves the waypoint at status 2
        // and shows a dialog offering the note instead.
        assertEquals(2, waypointStatus());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Robolectric only records the started note screen, so the test builds TakeNoteActivity
        // from the same intent and hands its result back to the task screen.
        Intent noteIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        TakeNoteActivity note = Robolectric.buildActivity(TakeNoteActivity.class, noteIntent).setup().get();
        note.noteField.setText("4321");
        note.findViewById(R.id.note_send).performClick();
        // The note screen finishes only after its send completes.
        ApiFixture.await(note::isFinishing);
        shadowOf(activity).receiveResult(noteIntent, Activity.RESULT_OK, shadowOf(note).getResultIntent());

        // Once the result arrives, the checkout resumes and the server moves the waypoint to
        // status 3.
        ApiFixture.await(() -> waypointStatus() == 3);
        assertEquals("4321", server.notesByTask.get(6L).get(0).get("note").getAsString());
    }

    @Test
    public void aPhotoActionSendsThePictureTheCameraTook() throws Exception {
        TaskActivity activity = openAndPick("[{\"id\":32,\"action\":\"take_picture\",\"rule\":1,\"title\":\"Door\"}]");
        // Picking the photo action shows a further dialog, and its first item starts the camera
        // for a result.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The returned intent carries a 4x4 bitmap under the "data" extra, which the screen then
        // uploads.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));

        // The upload is asynchronous, so the test waits until the server records an image for task
        // 6.
        ApiFixture.await(() -> server.imagesByTask.containsKey(6L));
        assertNotNull(server.imagesByTask.get(6L).get(0));
    }

    @Test
    public void theCustomerIsCalledOnTheMaskedNumber() throws Exception {
        // With masking on, the server supplies a masked number for waypoint 60, and the dial
        // intent must use that number.
        server.configuration.addProperty("mask_phone_numbers", true);
        server.maskedPhones.put(60L, "+14155550199");
        TaskActivity activity = open(6, "[{\"id\":31,\"action\":\"take_note\",\"rule\":1,\"title\":\"Note\"}]");
        activity.findViewById(R.id.way_point_phone).performClick();
        Intent[] dial = {null};
        // Other activities may start before the dial, so each poll drains every started intent and
        // keeps the last ACTION_DIAL one; the wait repeats until one has appeared.
        ApiFixture.await(() -> {
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                dial[0] = Intent.ACTION_DIAL.equals(next.getAction()) ? next : dial[0];
            }
            return dial[0] != null;
        });
        assertEquals("tel:+14155550199", dial[0].getData().toString());
    }

    @Test
    public void aTaskFurtherAheadThanTheMerchantAllowsIsNotStarted() throws Exception {
        // Task 8 is scheduled 180 seconds ahead while starting is allowed only 1 minute before, so
        // the start must be refused; truncating to seconds keeps the ISO timestamp in whole
        // seconds.
        server.configuration.addProperty("minutes_before_driver_can_start_task", 1);
        String at = java.time.Instant.now().plusSeconds(180).truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString();
        addTask("{\"id\":8,\"status\":6,\"user_id\":7,\"way_points\":[{\"id\":80,\"scheduled_at\":\"" + at + "\"}]}");
        TaskActivity activity = open(8, "[]");
        activity.findViewById(R.id.button_next_way_point).performClick();
        ShadowLooper.idleMainLooper();
        // 180 seconds ahead minus the 1 minute allowance leaves 2 minutes until the task may
        // start, and that is the figure the message has to show.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("in 2 minutes"));
        // Task 8, the server's second task, is still at status 6, so no start was sent.
        assertEquals(6, server.tasks.get(1).get("status").getAsInt());
    }

    @Test
    public void anUpdateRedrawsTheWaypointAndMessagingWhileDrivingWaitsForTheDriversWord() throws Exception {
        server.configuration.addProperty("forbid_messaging_while_driving", true);
        TaskActivity activity = open(6, "[]");
        // Adding a task with the same id and a changed address through the content manager acts as
        // an update, and the open screen redraws from it without being reopened.
        app.getContentManager().addTask(new Task(new JSONObject(CHECKED_IN.replace("2 Side St", "3 New St"))));
        ShadowLooper.idleMainLooper();
        assertEquals("3 New St", ((TextView) activity.findViewById(R.id.way_point_address)).getText().toString());

        // The driver is reported as in a vehicle with confidence 90, so with
        // forbid_messaging_while_driving set, the message button asks before sending.
        client.getActivityController().onActivityChanged(new DetectedActivity(DetectedActivity.IN_VEHICLE, 90));
        activity.findViewById(R.id.button_message_customer).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The SENDTO intent starts only after the driver confirms with the positive button.
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.button_task_list).performClick();
        assertEquals(TaskListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theActionButtonStartsAnAcceptedTaskAndOffersToEndTheRunningBreak() throws Exception {
        String lunch = "{\"id\":4,\"title\":\"Lunch\",\"started_at\":\"2026-12-18T08:00:00Z\"}";
        // The lunch break is open both on the server and in the client's local break storage, so
        // the screen sees a running break.
        server.breaks.add(JsonParser.parseString(lunch).getAsJsonObject());
        client.tasksBreaksStorage.updateBreak(new evlaria.models.Break(new JSONObject(lunch)));
        addTask("{\"id\":8,\"status\":6,\"user_id\":7,\"way_points\":[{\"id\":80}]}");
        TaskActivity activity = open(8, "[]");
        ShadowLooper.idleMainLooper();
        // Task 8 was added at status 6, and the action button sends the start, after which the
        // server holds it at status 2.
        activity.findViewById(R.id.button_appointment_action).performClick();
        ApiFixture.await(() -> server.tasks.get(1).get("status").getAsInt() == 2);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button of the dialog that follows ends the break, which shows on the server
        // as an ended_at field.
        ApiFixture.await(() -> server.breaks.get(0).has("ended_at"));
    }

    @Test
    public void aCancelTaskActionOpensTheCancelScreen() throws Exception {
        TaskActivity activity = openAndPick("[{\"id\":33,\"action\":\"cancel_task\",\"rule\":1,\"title\":\"Cancel\"}]");
        // The cancel screen appears as a fragment tagged "cancelTask" on the task screen, not as a
        // new activity.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("cancelTask"));
    }
}
