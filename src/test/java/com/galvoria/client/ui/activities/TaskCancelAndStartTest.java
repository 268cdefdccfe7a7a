/*
 * Robolectric tests that drive the task screen and the screens it leads to against the server fake
 * the base class holds. setUp logs in and adds one task, and most tests then start a shift and
 * open task 5. Each test clicks views, runs menu items or calls activity callbacks directly. It
 * then checks what the server recorded (cancels, task status, shared locations, merged waypoints)
 * or which dialogs, fragments and activities appeared. Background work is waited on with
 * ApiFixture.await, which polls a condition, and queued main-thread work is run with
 * ShadowLooper.idleMainLooper.
 */
package com.galvoria.client.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.*;
import android.widget.*;

import com.galvoria.client.*;
import com.galvoria.client.controllers.*;
import com.galvoria.client.controllers.actions.task.start.*;
import com.galvoria.client.ui.fragments.*;
import com.google.gson.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

import evlaria.connection.http.api.*;
import evlaria.models.tasks.*;

import server.*;
import android.app.*;
import android.provider.*;
import android.view.*;
import androidx.recyclerview.widget.*;
import com.galvoria.client.ui.actions.*;
import com.galvoria.client.ui.dialogs.*;
import evlaria.models.configuration.*;
import evlaria.models.enums.*;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class TaskCancelAndStartTest extends DriverOnServerTest {
    /**
     * The task that setUp adds. Tests hand it straight to activity callbacks such as
     * handleTaskStartResult and executeTaskAction.
     */
    Task task;

    @Before
    public void setUp() throws Exception {
        // Every test starts logged in with the TASK fixture stored on the server. addTask returns
        // the Task kept in the field.
        logIn();
        task = addTask(TASK);
    }

    @Test
    public void cancelFromTheTaskScreenCancelsTheTaskOnTheServer() throws Exception {
        DismissTaskFragment fragment = openCancelScreen();
        TaskActivity activity = (TaskActivity) fragment.requireActivity();
        ListView reasons = fragment.requireView().findViewById(R.id.cancel_reasons);
        // Clicks position 1 of the reasons list, the second row. The server record below expects
        // that row to be the reason "Wrong address".
        reasons.performItemClick(null, 1, 1);
        ((EditText) fragment.requireView().findViewById(R.id.cancel_comment)).setText("gate locked");
        fragment.requireView().findViewById(R.id.cancel_task_button).performClick();

        // The screen finishing marks the end of the cancel round trip. If taskCancels were read
        // before this, it could still be empty.
        ApiFixture.await(activity::isFinishing);
        assertEquals("Wrong address", server.taskCancels.get(0).get("reason").getAsString());
        assertEquals("gate locked", server.taskCancels.get(0).get("comment").getAsString());
        // The cancelled task must also be gone from the server's task list, not only recorded as a
        // cancel.
        assertTrue(server.tasks.isEmpty());
    }

    @Test
    public void aCancelWithoutCommentDoesNothingAndAFailedStartIsExplained() throws Exception {
        DismissTaskFragment fragment = openCancelScreen();
        TaskActivity activity = (TaskActivity) fragment.requireActivity();
        // With no reason picked and no comment typed, the cancel button sends nothing. Nothing is
        // expected, so the check can run right away without awaiting.
        fragment.requireView().findViewById(R.id.cancel_task_button).performClick();
        assertTrue(server.taskCancels.isEmpty());

        // The start result handler is called directly rather than through a real start.
        // TaskNotCompleted must show an alert whose message is the linked-task string.
        activity.handleTaskStartResult(task, new AppTaskStartResult.TaskNotCompleted());
        assertEquals(app.getString(R.string.message_dialog_linked_task_previous_not_completed),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A Success result must leave no "TaskStartByPriorityDialog" fragment behind.
        activity.handleTaskStartResult(task, new AppTaskStartResult.Success(task));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("TaskStartByPriorityDialog"));
    }

    @Test
    public void theActionButtonAcceptsAnAssignedTaskOnTheServer() throws Exception {
        startShift();
        TaskActivity activity = openTask(5);
        activity.findViewById(R.id.button_appointment_action).performClick();
        // The two awaits cover two separate updates. First the server stores status 6, then the
        // client's own copy of task 5 reports accepted.
        ApiFixture.await(() -> server.tasks.get(0).get("status").getAsInt() == 6);
        ApiFixture.await(() -> client.getTaskProvider().getTaskById(5).isAccepted());
        assertTrue(client.getTaskProvider().getTaskById(5).isAccepted());
    }

    @Test
    public void theTaskScreenLocksWhileDrivingAndUnlocksWhenParked() throws Exception {
        // Turns on screen locking while driving in the server configuration and pulls it to the
        // client. The await makes sure the client config has the flag before the task screen
        // opens.
        server.configuration.addProperty("lock_screen_while_driving", true);
        client.configurationProvider.updateAppConfigurationFromRemote();
        ApiFixture.await(() -> app.getConfig().shouldLockScreenDisplayedWhileDriving());
        TaskActivity activity = openTask(5);
        // A car Bluetooth connection stands for driving here. Idling the looper lets the lock
        // fragment's transaction run before it is looked up.
        client.parkingDrivingStateNotifier.onCarBTStateChanged(true);
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(LockScreenFragment.TAG));
        client.parkingDrivingStateNotifier.onCarBTStateChanged(false);
        ShadowLooper.idleMainLooper();
        // The check is by type rather than by tag, so any LockScreenFragment still attached would
        // fail it.
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().noneMatch(LockScreenFragment.class::isInstance));
    }

    @Test
    public void aTappedStartReminderStartsItsTaskAndGoesAway() throws Exception {
        startShift();
        // Schedules a reminder for task 5 due 600_000 ms (10 minutes) from now. The test does not
        // wait for it: it fires the next scheduled alarm's PendingIntent at once.
        AlertManager.setStartTaskAlert(app, 5, System.currentTimeMillis() + 600_000, 300_000);
        Shadows.shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The reminder notification is keyed by START_TASK_REMINDER_TAG and the task id, 5.
        Notification reminder = Shadows.shadowOf(notifications).getNotification(AlertManager.START_TASK_REMINDER_TAG, 5);
        // The notification's content intent is what a tap would deliver. Building TaskListActivity
        // with it stands in for the tap.
        Intent tap = Shadows.shadowOf(reminder.contentIntent).getSavedIntent();

        TaskListActivity list = Robolectric.buildActivity(TaskListActivity.class, tap).setup().get();
        // Status 2 on the server shows the task was started. After that the reminder must be
        // cancelled and a TaskActivity started.
        ApiFixture.await(() -> server.tasks.get(0).get("status").getAsInt() == 2);
        assertNull(Shadows.shadowOf(notifications).getNotification(AlertManager.START_TASK_REMINDER_TAG, 5));
        ApiFixture.await(() -> TaskActivity.class.getName().equals(Shadows.shadowOf(list).getNextStartedActivity().getComponent().getClassName()));
    }

    @Test
    public void aShiftEndedFromTheServerLeavesTheTaskScreenForTheTaskList() throws Exception {
        startShift();
        openTask(5);
        // Marks the task active so the test can see the shift end clear it.
        app.getContentManager().setActiveTask(task);
        // Ends the current shift by its own id, as if the server did it, passing an empty string
        // as the second argument.
        client.onShiftEndedFromRemote(client.getShift().getId(), "");
        ApiFixture.await(() -> app.getContentManager().getActiveTask() == null);
        // The next activity is read from the application shadow rather than the task screen's, and
        // must be the task list.
        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(TaskListActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aSharedLocationReachesTheCustomerAndAFailureIsShown() throws Exception {
        TaskActivity activity = openTask(5);
        Menu menu = menu(activity);
        menu.performIdentifierAction(R.id.menu_share_location, 0);
        // shareLocationTask goes back to null when a share finishes, so both attempts wait on it.
        ApiFixture.await(() -> activity.shareLocationTask == null);
        // 50 is the id of task 5's first waypoint. The success toast text is checked as well.
        assertEquals(50L, server.sharedLocations.get(0).get("way_point_id").getAsLong());
        assertEquals("location shared with customer", ShadowToast.getTextOfLatestToast());

        // Emptying the server's tasks makes the second share fail, which must add the fragment
        // tagged "error share location".
        server.tasks.clear();
        menu.performIdentifierAction(R.id.menu_share_location, 0);
        ApiFixture.await(() -> activity.shareLocationTask == null);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("error share location"));
    }

    @Test
    public void aPickupOfNoClusterEndsItsScreen() {
        // Opens the pickup screen for task 5. The assertion shows that with no cluster for that
        // task the screen finishes during setup.
        PickupActivity pickup = Robolectric.buildActivity(PickupActivity.class,
                new Intent(app, PickupActivity.class).putExtra(PickupActivity.EXTRA_PARAM_TASK_ID, 5L)).setup().get();
        assertTrue(pickup.isFinishing());
    }

    @Test
    public void futureOrdersAreListedFromTheServerOnShift() throws Exception {
        // Queues future task 9 on the server before the shift starts. The menu item starts
        // FutureTasksActivity for result, and that intent is replayed to build the screen.
        server.futureTasks.add(JsonParser.parseString("{\"id\":9,\"title\":\"Tomorrow's flowers\",\"user_id\":7}").getAsJsonObject());
        startShift();
        TaskListActivity list = taskList();
        Menu menu = menu(list);
        menu.performIdentifierAction(R.id.menu_future_tasks, 0);
        Intent next = Shadows.shadowOf(list).getNextStartedActivityForResult().intent;
        FutureTasksActivity future = Robolectric.buildActivity(FutureTasksActivity.class, next).setup().get();
        // The adapter fills in the background. Its item 0 is the task title string.
        ApiFixture.await(() -> future.adapter.getCount() == 1);
        assertEquals("Tomorrow's flowers", future.adapter.getItem(0));
    }

    @Test
    public void pickedOrdersAreMergedIntoOneGroupAndAFailedMergeIsShown() throws Exception {
        // A second task, 6, with waypoint 60 gives the merge two orders to join.
        String json = "{\"id\":6,\"status\":1,\"user_id\":7,\"way_points\":[{\"id\":60,\"address\":\"2 Main St\"}]}";
        addTask(json);
        TaskListActivity list = taskList();
        Menu menu = menu(list);
        // The first merge menu action turns on selection mode. The second one, after rows 1 and 2
        // are picked, brings up the confirm dialog.
        menu.performIdentifierAction(R.id.menu_merge_tasks, 0);
        RecyclerView rows = list.taskListFragment.taskRecyclerView;
        // A RecyclerView only creates child rows after measure and layout. It is laid out again
        // after the first click because selecting can rebind rows.
        TaskListScreenTest.layOut(rows);
        rows.getChildAt(1).performClick();
        TaskListScreenTest.layOut(rows);
        rows.getChildAt(2).performClick();
        // In selection mode row clicks only select, so no task screen may have been started.
        assertNull(TaskListScreenTest.nextTaskScreen(list));
        menu.performIdentifierAction(R.id.menu_merge_tasks, 0);
        // Idling shows the confirm dialog so its positive button can be pressed.
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Selection mode ends once the merge request has completed.
        ApiFixture.await(() -> !list.taskListFragment.selectionMode);
        // The group's id is read from the server rather than assumed. The server must now hold one
        // task carrying both waypoints.
        long groupId = server.tasks.get(0).get("id").getAsLong();
        assertEquals(1, server.tasks.size());
        assertEquals(2, server.tasks.get(0).getAsJsonArray("way_points").size());
        assertTrue(AlertManager.displayedAlerts.contains(groupId));
        // The client must know the group task and have dropped task 5.
        ApiFixture.await(() -> app.getContentManager().getTaskById(groupId) != null && app.getContentManager().getTaskById(5) == null);

        // After the merge the server holds only the group, so 5 and 6 no longer exist there.
        // Running the positive action directly on them must fail with the
        // multi_select_merge_failed alert.
        list.taskListFragment.selectedTaskIds.add(5L);
        list.taskListFragment.selectedTaskIds.add(6L);
        new DialogActionHandler(list, new ArrayList<>(list.taskListFragment.selectedTaskIds))
                .invoke(MergeTasksConfirmDialog.DialogAction.BUTTON_POSITIVE);
        ApiFixture.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && app.getString(R.string.multi_select_merge_failed).equals(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // A failed merge keeps both ids selected, and the cancel_selection button then clears them
        // and leaves selection mode.
        assertEquals(2, list.taskListFragment.selectedTaskIds.size());
        list.findViewById(R.id.cancel_selection).performClick();
        assertTrue(list.taskListFragment.selectedTaskIds.isEmpty() && !list.taskListFragment.selectionMode);
    }

    @Test
    public void leavingHomeStartsTheNextTaskOfTheRoute() throws Exception {
        // Turns on route mode and waits until the client config reports it before the shift
        // starts.
        server.configuration.addProperty("route_mode", true);
        client.refreshConfiguration();
        ApiFixture.await(() -> app.getConfig().isRouteMode());
        startShift();
        // Leaving home must start task 5, the route's next task, on the client.
        client.homeStateEventCallback.onLeftHome();
        ApiFixture.await(() -> app.getContentManager().getTaskById(5).isStarted());
    }

    @Test
    public void aClickOnTheWaypointShowsItsActionsAndTheMapIsMadeOnTheFirstAsk() {
        TaskActivity activity = openTask(5);
        // Idling lets the waypoint fragment's views exist before the address is clicked.
        ShadowLooper.idleMainLooper();
        activity.getWayPointFragment().addressView.performClick();
        assertNotNull(ShadowAlertDialog.getLatestDialog());

        WaypointPagerFragment pager = activity.getWayPointPagerFragment();
        // The map fragment is created by the first show_map click. Its view here is a TextView
        // showing "marker".
        pager.requireView().findViewById(R.id.show_map).performClick();
        assertEquals("marker", ((TextView) pager.mapFragment.requireView()).getText().toString());
        pager.mapTypeToggle.performClick();
        // One press of the toggle switches currentMapType to "street_view".
        assertEquals("street_view", pager.currentMapType);
    }

    @Test
    public void aPhotoActionAsksForCameraOrGallery() {
        TaskActivity activity = openTask(5);
        // A picture action with id 9, allowed, and the title "Photo".
        TaskActionItem photo = new TaskActionItem(9,
                TaskAction.TAKE_PICTURE, ActionRule.ALLOWED, "Photo", null);
        // Runs the action twice. Choice 0 picks the camera and must start ACTION_IMAGE_CAPTURE;
        // choice 1 picks the gallery and must start ACTION_PICK.
        for (int choice = 0; choice < 2; choice++) {
            activity.executeTaskAction(task.getWayPoints().get(0), false, new OnActionDoneCallback(photo) {
                // The callback does nothing because only the started intent is checked.
                @Override
                public void onActionDone() {
                }
            }, Collections.singletonList(photo), photo, task, false);
            // Idling shows the camera-or-gallery dialog before its item is clicked.
            ShadowLooper.idleMainLooper();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            Shadows.shadowOf(dialog).clickOnItem(choice);
            assertEquals(choice == 0 ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK,
                    Shadows.shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        }
    }

    /** The cancel screen, opened on shift from task 5's screen's menu. */
    private DismissTaskFragment openCancelScreen() throws Exception {
        startShift();
        TaskActivity activity = openTask(5);
        Menu menu = menu(activity);
        // The cancel menu item shares its id, R.id.cancel_task_button, with the fragment's confirm
        // button.
        menu.performIdentifierAction(R.id.cancel_task_button, 0);
        ShadowLooper.idleMainLooper();
        // Returns null if no fragment tagged "cancelTask" was added.
        return (DismissTaskFragment) activity.getSupportFragmentManager().findFragmentByTag("cancelTask");
    }
}
