package com.galvoria.client.ui.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galvoria.client.R;
import com.galvoria.client.controllers.AlertManager;
import com.galvoria.client.logging.ActionMonitor;
import com.galvoria.client.ui.adapters.AdminMessageAdapter;
import com.galvoria.client.ui.dialogs.MergeTasksConfirmDialog;
import com.galvoria.client.ui.fragments.DriverActionsFragment;
import com.galvoria.client.ui.fragments.MassAcceptFragment;
import com.galvoria.client.ui.fragments.PendingTasksDataFragment;
import com.galvoria.client.ui.fragments.TaskListFragment;
import com.galvoria.client.ui.preferences.SettingsActivity;
import com.galvoria.client.ui.preferences.ReportGotHomeUseCase;
import com.galvoria.client.ui.viewmodels.LocationState;
import com.galvoria.client.ui.viewmodels.MassAcceptViewModel;
import com.galvoria.client.util.ui.toasts.ToastUtil;

import app.callbacks2.ChatAdminObserver;
import app.chat.ui.ChatStateObserver;
import app.chat.ui.UiUpdateObserver;
import app.callbacks2.UnreadChatObserver;
import app.ui.click.DialogClickListener;
import app.ui.click.SecondaryClickHandler;
import app.ui.click.TertiaryClickHandler;
import evlaria.logging.BringgLog;
import evlaria.models.TaskComparable;
import evlaria.models.enums.DriverActionRule;
import evlaria.models.tasks.Task;
import evlaria.providers.ConfigProvider;
import evlaria.shift.EndShiftCallback;
import evlaria.util.event.EventObserver;
import kotlin.Unit;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * The driver's task list. Its top notification line tells of changes made by dispatch.
 */
public class TaskListActivity extends BaseTasksListActivity implements TaskListFragment.Callback, DriverActionsFragment.SubmitListener {
    /** Intent extra: the list was opened because the shift ended. */
    public static final String SHIFT_OFF_FLAG = "shift_off_flag";
    /** The request a task screen is opened with (as TaskOverlayActivity's "open task" does). */
    public static final int REQUEST_CODE_OPEN_TASK = 777;

    /** Rounds the list's corner once the layout is measured. */
    public static final class LayoutListener {
        public final TaskListActivity taskListActivity;

        public LayoutListener(@NonNull TaskListActivity taskListActivity) {
            this.taskListActivity = taskListActivity;
        }
    }

    @Nullable
    public View roundedView;
    /** The dialog shown with a timeout; cleared when the timeout closes it. */
    @Nullable
    public AlertDialog activeDialog;
    public TaskListFragment taskListFragment;
    /** A suggest-orders broadcast asked the list to suggest the next orders. */
    public boolean suggestOrders;
    public final TaskUpdateReceiver taskUpdateReceiver = new TaskUpdateReceiver(this);
    public final ChooseNextOrderReceiver chooseNextOrderReceiver = new ChooseNextOrderReceiver(this);
    public final TaskStartedFromNotificationReceiver taskStartedFromNotificationReceiver = new TaskStartedFromNotificationReceiver(this);
    public final PendingTasksReceiver pendingTasksReceiver = new PendingTasksReceiver(this);
    /** The offered tasks the driver answers together; shared with the mass-accept screen. */
    public MassAcceptViewModel massAcceptViewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_list);
        topNotificationView = findViewById(R.id.top_notification_view);
        roundedView = findViewById(R.id.rounded_view);
        endShiftNotificationTextSwitcher = findViewById(R.id.end_shift_notification);
        findViewById(R.id.location_settings).setOnClickListener(new TertiaryClickHandler(this));
        findViewById(R.id.start_shift_button).setOnClickListener(new DialogClickListener((DrawerActivity) this));
        findViewById(R.id.cancel_selection).setOnClickListener(new SecondaryClickHandler(this));
        taskListFragment = (TaskListFragment) getSupportFragmentManager().findFragmentByTag(TaskListFragment.TAG);
        if (taskListFragment == null) {
            taskListFragment = new TaskListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.rounded_view, taskListFragment, TaskListFragment.TAG).commitNow();
        }
        getApp().getSDKClientInstance().getTaskRemovedEventHandler().getCancelledTasks().observe(this, new UnreadChatObserver(this));
        massAcceptViewModel = new ViewModelProvider(this,
                new MassAcceptViewModel.Factory(getApp().getSDKClientInstance(), getApp().getTaskActions())).get(MassAcceptViewModel.class);
        // Offered tasks open the mass-accept screen; its close event clears the flow.
        massAcceptViewModel.getTasks().observe(this, tasks -> {
            if (!tasks.isEmpty() && getSupportFragmentManager().findFragmentByTag(MassAcceptFragment.TAG) == null) {
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MassAcceptFragment(), MassAcceptFragment.TAG).commit();
            }
        });
        massAcceptViewModel.getCloseEvent().observe(this, new EventObserver<>(new MassAcceptClearFunction(this)));
        AdminMessageAdapter adminMessageAdapter = new AdminMessageAdapter(getApp().getSDKClientInstance().getAdminMessageRepository());
        RecyclerView adminMessages = findViewById(R.id.admin_messages);
        adminMessages.setLayoutManager(new LinearLayoutManager(this));
        adminMessages.setAdapter(adminMessageAdapter);
        getApp().getSDKClientInstance().getAdminMessageRepository().getMessages().observe(this, new ChatAdminObserver(adminMessageAdapter));
        getApp().getSDKClientInstance().getAdminMessageRepository().getMessages().observe(this, new ChatAdminObserver(this));
        getApp().getSDKClientInstance().isShiftActive().observe(this, new ShiftOrMergeObserver(this, 0));
        getApp().getSDKClientInstance().networkConnectivityLiveData.observe(this, new ChatStateObserver(this));
        getApp().freeTasks.observe(this, new UiUpdateObserver(this));
        startShiftViewModel.getActionsBeforeStart().observe(this, new EventObserver<>(rule -> {
            showDriverActions(rule);
            return Unit.INSTANCE;
        }));
        // A tapped start reminder starts its task once the shift is on.
        long remindedTaskId = getIntent().getLongExtra("taskId", -1);
        Task remindedTask = AlertManager.ACTION_START_TASK_ALERT.equals(getIntent().getAction()) ? getLocalTask(remindedTaskId) : null;
        if (remindedTask != null) {
            doWhenOnShift(new StartTaskAction(this, remindedTask, remindedTaskId));
        }
        // The new-order notification and the active-task shortcut open their task.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            handleTaskIntent(getIntent());
        }
    }

    /** With the device's location off, the list offers the location settings. */
    @Override
    public void onLocationStateChanged(@NonNull LocationState locationState) {
        super.onLocationStateChanged(locationState);
        findViewById(R.id.location_settings).setVisibility(locationState.isLocationEnabled() ? View.GONE : View.VISIBLE);
    }

    /**
     * Ends the shift; where the merchant asks for actions before the end and they were not shown yet,
     * they are shown instead, and a refused end is reported.
     */
    public void endShift() {
        getApp().getSDKClientInstance().endShift(new EndShiftCallback() {
            @Override
            public void onEndShiftSuccess() {
            }

            @Override
            public void onEndShiftFailure(int responseCode) {
                runOnUiThread(() -> {
                    if (responseCode == 8) {
                        showDriverActions(DriverActionRule.BEFORE_END_SHIFT);
                    } else {
                        ToastUtil.showToast(TaskListActivity.this, R.string.end_shift_failed, Toast.LENGTH_SHORT);
                    }
                });
            }

            @Override
            public void onEndShiftRetryLater() {
            }
        });
    }

    /** Shows the merchant's actions for the rule, which then count as shown. */
    public void showDriverActions(@NonNull DriverActionRule rule) {
        DriverActionsFragment fragment = new DriverActionsFragment();
        Bundle arguments = new Bundle();
        arguments.putString(DriverActionsFragment.ARG_RULE, rule.name());
        fragment.setArguments(arguments);
        fragment.submitListener = this;
        getConfig().getUserStateActionsProvider().onActionsDisplayed(rule);
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }

    /** The actions before the start were shown: the start is tried again. */
    @Override
    public void onSubmitClicked(@NonNull DriverActionsFragment fragment) {
        removeFragment(fragment);
        startShift();
    }

    /** The actions before the end were shown: the end is tried again. */
    @Override
    public void onSubmitClicked(@NonNull DriverActionsFragment fragment, @Nullable Bundle endShiftPayload) {
        removeFragment(fragment);
        endShift();
    }

    /** The menu opens the orders planned for later and the settings, reports getting home, sorts the list and, on shift, ends the shift. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.menu_future_tasks, Menu.NONE, R.string.future_tasks).setOnMenuItemClickListener(item -> {
            startActivityForResult(new Intent(this, FutureTasksActivity.class), FutureTasksActivity.REQUEST_CODE_FUTURE_TASKS);
            return true;
        });
        menu.add(Menu.NONE, R.id.menu_end_shift, Menu.NONE, R.string.end_shift).setVisible(getStateManager().isOnShift()).setOnMenuItemClickListener(item -> {
            endShift();
            return true;
        });
        menu.add(Menu.NONE, R.id.menu_got_home, Menu.NONE, R.string.got_home).setOnMenuItemClickListener(item -> new ReportGotHomeUseCase(
                getApp().getSDKClientInstance(), getApp().getSDKClientInstance().getHomeBaseManager(), ActionMonitor.getInstance()).invoke());
        menu.add(Menu.NONE, R.id.menu_settings, Menu.NONE, R.string.settings).setIntent(new Intent(this, SettingsActivity.class));
        menu.add(Menu.NONE, R.id.menu_sort, Menu.NONE, R.string.sort).setOnMenuItemClickListener(item -> {
            showSortingDialog();
            return true;
        });
        menu.add(Menu.NONE, R.id.menu_merge_tasks, Menu.NONE, R.string.multi_select_merge).setOnMenuItemClickListener(item -> {
            onMergeClicked();
            return true;
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(this);
        IntentFilter taskFilter = new IntentFilter("task list updated");
        taskFilter.addAction("task added");
        taskFilter.addAction("task updated");
        taskFilter.addAction("ACTION_SUGGEST_ORDERS");
        broadcasts.registerReceiver(taskUpdateReceiver, taskFilter);
        broadcasts.registerReceiver(chooseNextOrderReceiver, new IntentFilter("choose next order"));
        broadcasts.registerReceiver(taskStartedFromNotificationReceiver, new IntentFilter("ACTION_TASK_STARTED_FROM_NOTIFICATION"));
        IntentFilter pendingTasksFilter = new IntentFilter("pending_tasks_data");
        pendingTasksFilter.addAction("action_remove_pending_tasks_data_fragment");
        broadcasts.registerReceiver(pendingTasksReceiver, pendingTasksFilter);
        refreshTaskList();
        getApp().appRatingController.showDialogIfNeeded(this);
    }

    @Override
    public void onPause() {
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(this);
        broadcasts.unregisterReceiver(taskUpdateReceiver);
        broadcasts.unregisterReceiver(chooseNextOrderReceiver);
        broadcasts.unregisterReceiver(taskStartedFromNotificationReceiver);
        broadcasts.unregisterReceiver(pendingTasksReceiver);
        super.onPause();
    }

    /**
     * The first click starts picking orders; the next one asks to merge the picked orders, or
     * leaves the selection when fewer than two are picked.
     */
    public void onMergeClicked() {
        if (!taskListFragment.selectionMode) {
            taskListFragment.selectionMode = true;
            findViewById(R.id.cancel_selection).setVisibility(View.VISIBLE);
        } else if (taskListFragment.selectedTaskIds.size() < 2) {
            disableMultiSelection();
        } else {
            MergeTasksConfirmDialog.Companion.newInstance(taskListFragment.selectedTaskIds.size(),
                    new DialogActionHandler(this, new ArrayList<>(taskListFragment.selectedTaskIds)))
                    .show(getSupportFragmentManager(), MergeTasksConfirmDialog.TAG);
        }
    }

    /** A chosen task opens on the task screen, or in selection mode is picked for merging. */
    @Override
    public void onItemChosen(@NonNull TaskComparable item) {
        if (taskListFragment.selectionMode) {
            taskListFragment.toggleSelection(item.task.getId());
            return;
        }
        openTask(item.task.getId());
    }

    public void disableMultiSelection() {
        taskListFragment.selectionMode = false;
        taskListFragment.selectedTaskIds.clear();
        findViewById(R.id.cancel_selection).setVisibility(View.GONE);
        refreshTaskList();
    }

    public void onShiftStart() {
        findViewById(R.id.start_shift_button).setVisibility(View.GONE);
        invalidateOptionsMenu();
        refreshTaskList();
    }

    public void onShiftEnd() {
        findViewById(R.id.start_shift_button).setVisibility(View.VISIBLE);
        invalidateOptionsMenu();
        refreshTaskList();
    }

    public void refreshTaskList() {
        taskListFragment.refresh();
    }

    /** A task chosen outside the list (a notification, "choose next order") opens on the task screen. */
    public void handleTaskIntent(@NonNull Intent intent) {
        long taskId = intent.getLongExtra("taskId", -1);
        if (getLocalTask(taskId) == null) {
            BringgLog.error("TaskListActivity", "no task to open from intent, taskId=" + taskId);
            return;
        }
        openTask(taskId);
    }

    /** Opens the task screen for a result, so the next order of the route can come back from it. */
    private void openTask(long taskId) {
        startActivityForResult(new Intent(this, TaskActivity.class).putExtra("taskId", taskId).putExtra("show_waypoint", true),
                REQUEST_CODE_OPEN_TASK);
    }

    /** A task finished in route mode hands back the next order of the route (result 111), which opens next. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_OPEN_TASK && resultCode == 111 && data != null) {
            handleTaskIntent(data);
        }
    }

    public boolean isAllowGettingPendingTasksEnabled() {
        return getApp().getConfig().isAllowGettingPendingTasksEnabled();
    }

    /** The pickup queue's counts take the task list's place. */
    public void openPendingTasksDataFragment(boolean animate, int beingPrepared, int ready, int driversInQueue) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animate) {
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        transaction.replace(R.id.rounded_view, PendingTasksDataFragment.newInstance(beingPrepared, ready, driversInQueue), PendingTasksDataFragment.TAG)
                .commitAllowingStateLoss();
    }

    public void openTaskListFragment() {
        getSupportFragmentManager().beginTransaction().replace(R.id.rounded_view, taskListFragment, TaskListFragment.TAG).commitAllowingStateLoss();
    }

    /** Removes the fragments together, in one transaction. */
    public void removeFragments(@NonNull FragmentManager fragmentManager, @NonNull List<Fragment> fragments) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragments) {
            transaction.remove(fragment);
        }
        transaction.commitAllowingStateLoss();
    }

    @NonNull
    public ConfigProvider getConfigProvider() {
        return getApp().getSDKClientInstance();
    }

    /** Shows the dialog and closes it after the delay if the driver has not. */
    public void showDialogWithTimeout(@NonNull AlertDialog dialog, long timeoutMillis) {
        activeDialog = dialog;
        dialog.show();
        new Timer().schedule(new DismissDialogTimerTask(this, dialog), timeoutMillis);
    }
}
