/*
 * Robolectric tests for the task list screen: rows and broadcasts, reloads when the shift changes,
 * cancelled orders, free-task offers, sorting, shift start and end with conflicts and driver
 * actions, the no-network banner and the drawer photo. Tasks are put into the content manager
 * directly or onto the server fake, then views and menus are driven and rows, fragments, intents
 * and server records are checked. The static helpers task, layOut, rowTitle and nextTaskScreen are
 * also used by other tests in this package.
 */
package com.galvoria.client.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.view.*;
import android.widget.*;

import androidx.localbroadcastmanager.content.*;
import androidx.recyclerview.widget.*;

import com.galvoria.client.ui.fragments.*;
import com.galvoria.client.ui.fragments.tasks.canceled.*;

import org.json.*;
import com.google.gson.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

import evlaria.connection.http.api.*;
import evlaria.models.tasks.*;

import server.*;
import android.app.*;
import android.graphics.*;
import android.graphics.drawable.*;
import android.location.*;
import android.net.*;
import com.galvoria.client.*;
import java.io.*;

@RunWith(RobolectricTestRunner.class)
public class TaskListScreenTest extends DriverOnServerTest {
    /**
     * The waypoint id is id * 10, so task(2, "Books") gets waypoint 20. Every task is owned by
     * user 7.
     */
    static Task task(long id, String title) throws Exception {
        return new Task(new JSONObject("{\"id\":" + id + ",\"user_id\":7,\"title\":\"" + title + "\",\"way_points\":[{\"id\":" + id * 10 + ",\"address\":\"1 Main St\"}]}"));
    }

    /**
     * A RecyclerView only creates and binds child rows after measure and layout. An exact 1000 ×
     * 2000 size leaves room for every row used here.
     */
    static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
    }

    static String rowTitle(RecyclerView list, int position) {
        // A row's title is the text in its android.R.id.text1 view.
        return ((TextView) list.getChildAt(position).findViewById(android.R.id.text1)).getText().toString();
    }

    /** The next task screen started (a session the server refuses also opens the login screen). */
    static Intent nextTaskScreen(TaskListActivity activity) {
        Intent next;
        // The condition does all the work. It drains started intents until one is a TaskActivity,
        // and returns null if none is left.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null
                && !TaskActivity.class.getName().equals(next.getComponent().getClassName())) {
        }
        return next;
    }

    @Test
    public void listShowsTasksFollowsBroadcastsAndOpensTheNextOrderOfTheRoute() throws Exception {
        app.getContentManager().addTask(task(1, "Flowers"));
        TaskListActivity activity = taskList();
        RecyclerView list = activity.taskListFragment.taskRecyclerView;
        layOut(list);
        // Row 0 is the "Tasks" header, so the first task is at row 1.
        assertEquals("Tasks", rowTitle(list, 0));
        assertEquals("Flowers", rowTitle(list, 1));
        assertEquals(View.GONE, activity.taskListFragment.emptyView.getVisibility());

        app.getContentManager().addTask(task(2, "Books"));
        app.getContentManager().addTask(new Task(new JSONObject("{\"id\":3,\"run_id\":40,\"user_id\":7,\"title\":\"Pens\",\"way_points\":[{\"id\":30}]}")));
        // The "task added" broadcast makes the list reload. Idling delivers it before the new
        // layout.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("task added"));
        ShadowLooper.idleMainLooper();
        layOut(list);
        // Three tasks give five rows. The task with run_id 40 appears as a row titled "Run 40" at
        // position 3.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Run 40", rowTitle(list, 3));

        // Clicking the run row opens no task screen, while row 2 opens task 2 through its "taskId"
        // extra.
        list.getChildAt(3).performClick();
        assertNull(nextTaskScreen(activity));
        list.getChildAt(2).performClick();
        Intent opened = nextTaskScreen(activity);
        assertEquals(2L, opened.getLongExtra("taskId", -1));
        // Returning result code 111 with taskId 1 makes the list open task 1 next.
        shadowOf(activity).receiveResult(opened, 111, new Intent().putExtra("taskId", 1L));
        assertEquals(1L, nextTaskScreen(activity).getLongExtra("taskId", -1));

        // Task 9 is not in the list, so "choose next order" opens nothing. The notification-start
        // broadcast for task 1 does open it.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("choose next order").putExtra("taskId", 9L));
        ShadowLooper.idleMainLooper();
        assertNull(nextTaskScreen(activity));
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("ACTION_TASK_STARTED_FROM_NOTIFICATION").putExtra("taskId", 1L));
        ShadowLooper.idleMainLooper();
        assertEquals(1L, nextTaskScreen(activity).getLongExtra("taskId", -1));
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("ACTION_SUGGEST_ORDERS"));
        ShadowLooper.idleMainLooper();
        // The suggest-orders broadcast only sets this flag.
        assertTrue(activity.suggestOrders);
    }

    @Test
    public void listIsReloadedWhenTheShiftStartsOrEnds() throws Exception {
        TaskListActivity activity = taskList();
        app.getContentManager().addTask(task(8, "Rug"));
        // Each shift state change reloads the list. A true value gives 2 rows (header plus Rug),
        // and false then gives 3 with Vase.
        client.shiftActiveLiveData.setValue(true);
        assertEquals(2, activity.taskListFragment.taskRecyclerView.getAdapter().getItemCount());
        app.getContentManager().addTask(task(9, "Vase"));
        client.shiftActiveLiveData.setValue(false);
        assertEquals(3, activity.taskListFragment.taskRecyclerView.getAdapter().getItemCount());
    }

    @Test
    public void ordersDispatchCancelsLeaveTheListAndAreListedUntilTheDriverDismissesThem() throws Exception {
        app.getContentManager().addTask(task(3, "Lamp"));
        TaskListActivity activity = taskList();
        // Removing task 3 empties the list. MassCancelFragment must then list the removed order by
        // its title.
        client.getTaskRemovedEventHandler().onTaskRemoved(3);
        ShadowLooper.idleMainLooper();
        assertEquals(0, activity.taskListFragment.taskRecyclerView.getAdapter().getItemCount());
        MassCancelFragment dialog = (MassCancelFragment) activity.getSupportFragmentManager().findFragmentByTag(MassCancelFragment.TAG);
        assertEquals("Lamp", ((AlertDialog) dialog.getDialog()).getListView().getAdapter().getItem(0));

        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(MassCancelFragment.TAG));
        assertEquals(0, client.getTaskRemovedEventHandler().getCancelledTasks().getValue().size());
    }

    @Test
    public void freeTasksAreOfferedOneAtATimeOrTogetherUntilTheScreenCloses() throws Exception {
        logIn();
        server.configuration.addProperty("show_free_tasks", true);
        // With show_free_tasks on, one open task (status 0) is offered alone in FreeTaskFragment.
        refreshConfig();
        server.tasks.add(JsonParser.parseString("{\"id\":4,\"status\":0,\"title\":\"Chairs\",\"way_points\":[{\"id\":40}]}").getAsJsonObject());
        TaskListActivity activity = taskList();
        startShift();
        client.getTaskFetcher().getOpenTasks();
        ApiFixture.await(() -> activity.getSupportFragmentManager().findFragmentByTag(FreeTaskFragment.TAG) != null);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(FreeTaskFragment.TAG));

        // With batch_accept_notifications on, the two open tasks are offered together in
        // MassAcceptFragment.
        server.configuration.addProperty("batch_accept_notifications", true);
        refreshConfig();
        server.tasks.add(JsonParser.parseString("{\"id\":5,\"status\":0,\"title\":\"Table\",\"way_points\":[{\"id\":50}]}").getAsJsonObject());
        client.getTaskFetcher().getOpenTasks();
        ApiFixture.await(() -> activity.getSupportFragmentManager().findFragmentByTag(MassAcceptFragment.TAG) != null);
        assertEquals(2, activity.massAcceptViewModel.getTasks().getValue().size());
        // The close event removes the fragment and empties the offered list.
        activity.massAcceptViewModel.postCloseViewEvent();
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(MassAcceptFragment.TAG));
        assertTrue(activity.massAcceptViewModel.getTasks().getValue().isEmpty());
    }

    @Test
    public void sortingByPriorityPutsTheRunOfTheMostUrgentTaskFirst() throws Exception {
        // Task 4 has priority 5. Task 5 has priority 1 and belongs to run 40.
        app.getContentManager().addTask(new Task(new JSONObject("{\"id\":4,\"priority\":5,\"user_id\":7,\"title\":\"Lamp\",\"way_points\":[{\"id\":40}]}")));
        app.getContentManager().addTask(new Task(new JSONObject("{\"id\":5,\"priority\":1,\"run_id\":40,\"user_id\":7,\"title\":\"Desk\",\"way_points\":[{\"id\":50}]}")));
        TaskListActivity activity = taskList();
        Menu menu = menu(activity);
        menu.performIdentifierAction(R.id.menu_sort, 0);
        ((ViewGroup) ((FrameLayout) activity.sortingDialog.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0).performClick();
        RecyclerView list = activity.taskListFragment.taskRecyclerView;
        layOut(list);
        assertEquals("Run 40", rowTitle(list, 0));
        assertEquals("Lamp", rowTitle(list, 3));
        assertTrue(!activity.sortingDialog.isShowing());
        // Reopens the dialog and picks the third option. After that, task 4 is first in the
        // content manager's in-memory list.
        activity.showSortingDialog();
        ((ViewGroup) ((FrameLayout) activity.sortingDialog.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(2).performClick();
        assertEquals(4, app.getContentManager().tasksContentManager.memory.tasks.get(0).getId());
    }

    @Test
    public void aShiftOnAnotherDeviceIsGivenUpOrOverridden() throws Exception {
        logIn();
        startShift();
        // Only the client ends the shift, so the server's shift stays open. Pressing start then
        // brings up AnotherDeviceDialog.
        client.shiftStatusUpdater.endShiftLocally();
        TaskListActivity activity = taskList();
        var fragments = activity.getSupportFragmentManager();
        // A non-null pending action lets each pass check that either dialog button clears it.
        activity.pendingOnShiftExecutable = () -> { };
        // Presses dialog child 1 and then child 0. Afterwards the server must hold two shifts and
        // the client must be on shift.
        for (int button = 1; button >= 0; button--) {
            activity.findViewById(R.id.start_shift_button).performClick();
            ApiFixture.await(() -> fragments.findFragmentByTag("AnotherDeviceDialog") != null);
            Dialog dialog = ((AnotherDeviceDialog) fragments.findFragmentByTag("AnotherDeviceDialog")).requireDialog();
            ((ViewGroup) ((FrameLayout) dialog.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(button).performClick();
            ShadowLooper.idleMainLooper();
            assertNull(activity.pendingOnShiftExecutable);
        }
        ApiFixture.await(() -> server.shifts.size() == 2 && app.getStateManager().isOnShift());
        assertTrue(app.getStateManager().isOnShift());
    }

    @Test
    public void theStartShiftButtonStartsTheShiftAndHidesWhileOnShift() throws Exception {
        logIn();
        TaskListActivity activity = taskList();
        View start = activity.findViewById(R.id.start_shift_button);
        start.performClick();
        ApiFixture.await(() -> !server.shifts.isEmpty() && app.getStateManager().isOnShift());
        assertTrue(app.getStateManager().isOnShift());
        // Setting the shift state to true directly must hide the start button.
        client.shiftActiveLiveData.setValue(true);
        assertEquals(View.GONE, start.getVisibility());
    }

    @Test
    public void theLocationSettingsAreOfferedOnlyWhileLocationIsOff() {
        TaskListActivity activity = taskList();
        View settings = activity.findViewById(R.id.location_settings);
        assertEquals(View.GONE, settings.getVisibility());
        // With location off, a new screen is built. Its location settings view must show and open
        // the location source settings for result.
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(false);
        activity = taskList();
        settings = activity.findViewById(R.id.location_settings);
        assertEquals(View.VISIBLE, settings.getVisibility());
        settings.performClick();
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void endingTheShiftShowsTheWaitingMessageUntilTheServerAnswers() throws Exception {
        logIn();
        startShift();
        TaskListActivity activity = taskList();
        // The server stops answering, so the end-shift request stays pending and the waiting
        // message stays up.
        server.unavailable = true;
        Menu menu = menu(activity);
        assertTrue(menu.findItem(R.id.menu_end_shift).isVisible());
        menu.performIdentifierAction(R.id.menu_end_shift, 0);
        ApiFixture.await(() -> activity.endShiftNotificationTextSwitcher.getVisibility() == View.VISIBLE
                && ((TextView) activity.endShiftNotificationTextSwitcher.getCurrentView()).length() > 0);
        assertEquals("Waiting for the server to end your shift", ((TextView) activity.endShiftNotificationTextSwitcher.getCurrentView()).getText().toString());
        // Approving the end hides the message.
        activity.onEndShiftApproved();
        assertEquals(View.GONE, activity.endShiftNotificationTextSwitcher.getVisibility());
    }

    @Test
    public void theDriverActionsBeforeTheEndAreShownAndTheirSubmitEndsTheShift() throws Exception {
        logIn();
        // Puts a driver action configured to run before the shift ends.
        server.configuration.add("driver_actions", JsonParser.parseString("[{\"id\":1,\"rule\":\"before_end_shift\"}]"));
        startShift();
        TaskListActivity activity = taskList();
        // Each pass reloads the config, asks to end the shift, and checks the shift's end is still
        // 0. It then presses fragment child 1 and then child 0. Both passes close the fragment,
        // and afterwards the server records an end time.
        for (int button = 1; button >= 0; button--) {
            refreshConfig();
            Menu menu = menu(activity);
            menu.performIdentifierAction(R.id.menu_end_shift, 0);
            ShadowLooper.idleMainLooper();
            assertEquals(0, server.shifts.get(0).end);
            ((ViewGroup) activity.getSupportFragmentManager().getFragments().stream().filter(DriverActionsFragment.class::isInstance)
                    .findFirst().get().requireView()).getChildAt(button).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(activity.getSupportFragmentManager().getFragments().stream().noneMatch(DriverActionsFragment.class::isInstance));
        }
        ApiFixture.await(() -> server.shifts.get(0).end > 0);
    }

    @Test
    public void theDriverActionsBeforeTheStartAreShownAndTheirSubmitStartsTheShift() throws Exception {
        logIn();
        // Puts a driver action configured to run before the shift starts. Pressing start must show
        // it without creating a shift.
        server.configuration.add("driver_actions", JsonParser.parseString("[{\"id\":1,\"rule\":\"before_start_shift\"}]"));
        refreshConfig();
        TaskListActivity activity = taskList();
        activity.findViewById(R.id.start_shift_button).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(server.shifts.isEmpty());
        ((ViewGroup) activity.getSupportFragmentManager().getFragments().stream().filter(DriverActionsFragment.class::isInstance)
                .findFirst().get().requireView()).getChildAt(0).performClick();
        ApiFixture.await(() -> !server.shifts.isEmpty());
        assertEquals(1, server.shifts.size());
    }

    @Test
    public void theBannerTellsWhileTheDeviceHasNoConnection() throws Exception {
        logIn();
        // A null active network must make the top banner show the no_internet_connection text.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        TaskListActivity activity = taskList();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.topNotificationView.getVisibility());
        assertEquals(app.getString(R.string.no_internet_connection), activity.topNotificationView.getText().toString());
    }

    @Test
    public void aPickedPhotoShowsInTheDrawerHeaderAndIsUploaded() throws Exception {
        logIn();
        TaskListActivity activity = taskList();
        // Tapping the driver image must open an ACTION_GET_CONTENT picker.
        activity.drawerHeader.driverImage.performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // Writes a 4 × 4 PNG to the cache directory to hand back as the picked file's URI.
        File file = new File(app.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ShadowLooper.idleMainLooper();
        // The picked drawable is kept so the await can tell when the header swaps it for a
        // different one.
        Drawable picked = activity.drawerHeader.driverImage.getDrawable();
        assertNotNull(picked);
        // Once uploaded, the header shows the photo as the server serves it.
        ApiFixture.await(() -> {
            ShadowLooper.idleMainLooper();
            return activity.drawerHeader.driverImage.getDrawable() != picked;
        });
        assertNotSame(picked, activity.drawerHeader.driverImage.getDrawable());
    }
}
