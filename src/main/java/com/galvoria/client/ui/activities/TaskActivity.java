package com.galvoria.client.ui.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.galvoria.client.R;
import com.galvoria.client.ui.Views.mandatoryActionCards.BaseCardView;
import com.galvoria.client.ui.Views.mandatoryActionCards.TakePictureCard;
import com.galvoria.client.ui.asyncTasks.ShareLocationTask;
import com.galvoria.client.util.ImageUtil;
import com.galvoria.client.util.NavigationUtil;
import com.galvoria.client.content.res.BringgResources;
import com.galvoria.client.controllers.actions.task.checkout.TaskCheckoutResult;
import com.galvoria.client.logging.ActionMonitor;
import com.galvoria.client.ui.actions.OnActionDoneCallback;
import com.galvoria.client.ui.actions.viewmodels.CancelTaskViewModel;
import com.galvoria.client.ui.adapters.inventory.InventoryEditor;
import com.galvoria.client.ui.fragments.WayPointFragment;
import com.galvoria.client.ui.fragments.WaypointPagerFragment;
import com.galvoria.client.ui.interfaces.OnShiftExecutable;
import com.galvoria.client.ui.actions.PhotoActionSelectionDialog;
import com.galvoria.client.util.WayPointActionHandler;
import com.galvoria.client.util.ui.dialogs.SimpleMessageDialog;
import com.galvoria.client.util.ui.toasts.ToastUtil;

import cardactions.ShiftActionExecutor;

import evlaria.actions.ActionData;
import evlaria.content.ResultCallback;
import evlaria.logging.BringgLog;
import evlaria.models.configuration.TaskAction;
import evlaria.models.configuration.TaskActionItem;
import evlaria.models.tasks.Task;
import evlaria.models.tasks.Waypoint;
import evlaria.tasks.NoteActionsExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The screen of one task: its current waypoint, moving on to the next one, the waypoint's actions,
 * cancelling and ungrouping the task.
 */
public class TaskActivity extends TaskOverlayActivity implements WayPointFragment.WayPointFragmentInteractionListener, ActivityListener,
        BaseCardView.ActionCardsHost {
    public static final String TAG = "TaskActivity";
    public static final int REQUEST_CODE_EDIT_INVENTORY = 3;
    public static final long REPLACE_WAY_POINT_DELAY_MILLIS = 1000;

    /** The waypoint actions last offered for the shown waypoint. */
    public static final class ActionsConfiguration {
        @NonNull
        private final List<TaskActionItem> actionItems = new ArrayList<>();

        public void setActionItems(@NonNull Collection<? extends TaskActionItem> items) {
            actionItems.clear();
            actionItems.addAll(items);
        }

        @NonNull
        public ArrayList<TaskActionItem> getActionItems() {
            return new ArrayList<>(actionItems);
        }
    }

    /** The one error dialog of the screen, shown and closed by tag. */
    public static final class ErrorDialogManager {
        public static final String ERROR_DIALOG_TAG = "task_error_dialog";

        public void showErrorDialog(@NonNull FragmentManager fragmentManager, @NonNull String message) {
            dismissErrorDialog(fragmentManager);
            SimpleMessageDialog.newInstance(message).show(fragmentManager, ERROR_DIALOG_TAG);
        }

        public void dismissErrorDialog(@NonNull FragmentManager fragmentManager) {
            Fragment dialog = fragmentManager.findFragmentByTag(ERROR_DIALOG_TAG);
            if (dialog instanceof DialogFragment) {
                ((DialogFragment) dialog).dismissAllowingStateLoss();
            }
        }
    }

    public long taskId = -1;
    public long wayPointId = -1;
    @Nullable
    public Task currentTask;
    @Nullable
    public Dialog waypointDialog;
    @Nullable
    public OnActionDoneCallback pendingActionCallback;
    /** The action whose screen is open; its result is submitted where the screen only hands it back. */
    @Nullable
    public ActionData pendingActionData;
    public final ActionsConfiguration actionsConfiguration = new ActionsConfiguration();
    public long checkoutCallbackId;
    public final ErrorDialogManager errorDialogManager = new ErrorDialogManager();
    @Nullable
    public View progressView;
    @NonNull
    public final Handler handler = new Handler(Looper.getMainLooper());
    @Nullable
    public CancelTaskViewModel cancelTaskViewModel;
    @Nullable
    public ShareLocationTask shareLocationTask;
    /** The inventory of the waypoint last opened for editing; finished when the driver comes back. */
    @Nullable
    public InventoryEditor inventoryEditor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);
        progressView = findViewById(R.id.task_progress);
        if (getWayPointPagerFragment() == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(getMainContainerViewId(), new WaypointPagerFragment(), WaypointPagerFragment.TAG)
                    .commitNow();
        }
        showTask(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showTask(intent);
    }

    /** Shows the task the intent names, or the active task when it names none. */
    public void showTask(@NonNull Intent intent) {
        long id = intent.getLongExtra("taskId", -1);
        Task task = id > 0 ? getLocalTask(id) : getContentManager().getActiveTask();
        if (task == null) {
            ActionMonitor.getInstance().onError(TAG, "no task to show, taskId=" + id);
            finish();
            return;
        }
        currentTask = task;
        taskId = task.getId();
        Waypoint waypoint = getCurrentWayPoint(task);
        wayPointId = waypoint == null ? -1 : waypoint.getId();
        if (waypoint != null && intent.getBooleanExtra("show_waypoint", true)) {
            replaceWayPointFragment(taskId, wayPointId);
        }
    }

    /** The inbox item opens the task's conversation with dispatch. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.menu_task_inbox, Menu.NONE, R.string.task_inbox)
                .setOnMenuItemClickListener(new InboxMenuItemClickListener(this));
        menu.add(Menu.NONE, R.id.cancel_task_button, Menu.NONE, R.string.cancel_task).setOnMenuItemClickListener(item -> {
            doWhenOnShift(new ShiftActionExecutor(this));
            return true;
        });
        menu.add(Menu.NONE, R.id.menu_share_location, Menu.NONE, R.string.share_location).setOnMenuItemClickListener(item -> {
            shareLocation();
            return true;
        });
        return super.onCreateOptionsMenu(menu);
    }

    /** Sends the driver's location to the customer of the waypoint shown; one request at a time. */
    public void shareLocation() {
        if (shareLocationTask != null || wayPointId == -1) {
            return;
        }
        showProgress(true);
        shareLocationTask = new ShareLocationTask(new ShareLocationResultListener(this));
        shareLocationTask.execute(getApp().getSDKClientInstance().getApi(), taskId, wayPointId);
    }

    /** Before the cancel screen opens: the task's cancel flow, bound to this application. */
    public void prepareCancelTask() {
        cancelTaskViewModel = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(getApplication()))
                .get(CancelTaskViewModel.class);
    }

    /** A cancelled task leaves the screen; a failure is shown and the cancel screen stays. */
    public void onCancelTaskResult(@NonNull CancelTaskViewModel.CancelTaskResult result) {
        if (result instanceof CancelTaskViewModel.CancelTaskResult.Success) {
            ToastUtil.showToast(this, R.string.task_cancelled, Toast.LENGTH_SHORT);
            finish();
        } else {
            errorDialogManager.showErrorDialog(getSupportFragmentManager(), getString(R.string.cancel_task_failed));
        }
    }

    /** The first waypoint of the task that is not done yet, else its last one. */
    @Nullable
    public static Waypoint getCurrentWayPoint(@NonNull Task task) {
        Waypoint last = null;
        for (Waypoint waypoint : task.getWayPoints()) {
            if (!waypoint.isDone()) {
                return waypoint;
            }
            last = waypoint;
        }
        return last;
    }

    public int getMainContainerViewId() {
        return R.id.task_main_container;
    }

    @Nullable
    public Waypoint getWayPoint() {
        Task task = getLocalTask(taskId);
        return task == null ? null : task.getWayPointById(wayPointId);
    }

    @Nullable
    public WaypointPagerFragment getWayPointPagerFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(WaypointPagerFragment.TAG);
        return fragment instanceof WaypointPagerFragment ? (WaypointPagerFragment) fragment : null;
    }

    /** The waypoint is shown inside the pager. */
    @Nullable
    public WayPointFragment getWayPointFragment() {
        WaypointPagerFragment pager = getWayPointPagerFragment();
        Fragment fragment = pager == null ? null : pager.getChildFragmentManager().findFragmentByTag(WayPointFragment.TAG);
        return fragment instanceof WayPointFragment ? (WayPointFragment) fragment : null;
    }

    public void replaceWayPointFragment(long taskId, long wayPointId) {
        if (isActivityFinishing()) {
            BringgLog.error(TAG, "trying to show waypoint after activity finished, ignoring wayPointId=" + wayPointId);
            return;
        }
        this.taskId = taskId;
        this.wayPointId = wayPointId;
        currentTask = getLocalTask(taskId);
        WayPointFragment fragment = WayPointFragment.newInstance(taskId, wayPointId);
        fragment.nextWayPointActionCallback = createNextWayPointActionCallback();
        WaypointPagerFragment pager = getWayPointPagerFragment();
        if (pager == null) {
            BringgLog.error(TAG, "no waypoint pager, ignoring wayPointId=" + wayPointId);
            return;
        }
        pager.getChildFragmentManager().beginTransaction()
                .replace(R.id.way_point_pager, fragment, WayPointFragment.TAG)
                .commitAllowingStateLoss();
    }

    /** In the background the fragment is replaced a moment later, once the screen can take it. */
    public void replaceWayPointFragmentWithDelay(final long taskId, final long wayPointId) {
        handler.postDelayed(() -> replaceWayPointFragment(taskId, wayPointId), REPLACE_WAY_POINT_DELAY_MILLIS);
    }

    /** Next means checking out when the waypoint is checked in, and starting the task when it is not started. */
    @Nullable
    public WayPointFragment.NextWayPointActionCallback createNextWayPointActionCallback() {
        Task task = currentTask;
        Waypoint waypoint = getWayPoint();
        if (task == null || waypoint == null) {
            return null;
        }
        if (waypoint.isCheckedIn()) {
            return new CheckoutNextWayPointCallback(this, task, waypoint);
        }
        if (!task.isStarted()) {
            return new StartTaskNextWayPointCallback(this, task, result -> refreshWayPoint());
        }
        return null;
    }

    public void checkout(@NonNull Task task, @NonNull Waypoint waypoint) {
        checkoutCallbackId = System.currentTimeMillis();
        showProgress(true);
        final TaskCheckoutResultCallback resultCallback = new TaskCheckoutResultCallback(this, waypoint, checkoutCallbackId, task);
        getStateManager().checkOut(task, waypoint.getId(), 1, new ProgressResultCallback(this, result -> {
            if (result instanceof TaskCheckoutResult.Failure) {
                errorDialogManager.showErrorDialog(getSupportFragmentManager(),
                        BringgResources.INSTANCE.getString(R.string.connection_error_title));
                return;
            }
            resultCallback.onResult(result);
        }));
    }

    @Override
    public void tryStartTask(@NonNull Task task, @NonNull ResultCallback callback) {
        canStartTask(task, 1, callback);
    }

    @Override
    public void onWayPointProgress(long wayPointId) {
        Task task = getLocalTask(taskId);
        Waypoint waypoint = task == null ? null : task.getWayPointById(wayPointId);
        if (waypoint == null) {
            ActionMonitor.getInstance().onError(TAG, "progress on unknown waypoint, task_id=" + taskId + " way_point_id=" + wayPointId);
            return;
        }
        onFutureWayPointProgressClick(task, wayPointId);
    }

    /** Progress on the waypoint: a checked-in one is checked out, any other checked in (also for one after the current one, once the driver confirms). */
    public void onFutureWayPointProgressClick(@NonNull Task task, long wayPointId) {
        Waypoint waypoint = task.getWayPointById(wayPointId);
        if (waypoint != null && waypoint.isCheckedIn()) {
            checkout(task, waypoint);
        } else {
            getStateManager().checkIn(task, wayPointId, 1, new ProgressResultCallback(this, result -> refreshWayPoint()));
        }
    }

    /** The driver confirmed acting on the task: its start is tried, then the screen shows it. */
    public static void onTaskDialogAction(@NonNull TaskActivity activity, @NonNull Task task) {
        activity.tryStartTask(task, result -> activity.refreshWayPoint());
    }

    /** The driver confirmed leaving the task: the screen closes. */
    public static void onDialogAction(@NonNull TaskActivity activity) {
        activity.finish();
    }

    public void refreshWayPoint() {
        WayPointFragment fragment = getWayPointFragment();
        if (fragment != null) {
            fragment.nextWayPointActionCallback = createNextWayPointActionCallback();
            fragment.refresh();
        }
    }

    @Override
    public void onMessageCustomer(@NonNull Waypoint waypoint) {
        getApp().getSDKClientInstance().getCustomerPhoneProvider().getCustomerPhone(waypoint,
                phone -> startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone))));
    }

    /** The customer's number as the phone provider gives it: a masked one where the merchant masks them. */
    @Override
    public void onCallCustomer(@NonNull TextView phoneText, @NonNull Waypoint waypoint) {
        getApp().getSDKClientInstance().getCustomerPhoneProvider().getCustomerPhone(waypoint,
                phone -> startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone))));
    }

    @Override
    public void onNavigateToWayPoint(@NonNull Waypoint waypoint) {
        NavigationUtil.navigateAction(this, waypoint);
    }

    @Override
    public int getCurrentUserActivity() {
        return getApp().getSDKClientInstance().getCurrentUserActivity();
    }

    @Override
    public int getCurrentUserActivityConfidenceLevel() {
        return getApp().getSDKClientInstance().getCurrentActivityConfidence();
    }

    public void showProgress(boolean show) {
        if (progressView != null) {
            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** The actions the driver must still do at the waypoint; picking one starts it. */
    public void showActionsDialog(@StringRes int titleId, @NonNull final Collection<? extends TaskActionItem> actions,
                                  @NonNull final Waypoint waypoint, final boolean isCancelFlow,
                                  @Nullable final OnActionDoneCallback callback) {
        if (isActivityFinishing()) {
            BringgLog.error(TAG, "trying to show actions dialog after activity finished, ignoring");
            return;
        }
        final List<TaskActionItem> items = new ArrayList<>(actions);
        String[] titles = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            titles[i] = items.get(i).getTitle();
        }
        if (waypointDialog != null) {
            waypointDialog.dismiss();
        }
        waypointDialog = new AlertDialog.Builder(this)
                .setTitle(BringgResources.INSTANCE.getString(titleId))
                .setItems(titles, (dialog, which) -> {
                    TaskActionItem item = items.get(which);
                    OnActionDoneCallback actionCallback = callback != null ? callback : new TaskActionItemCallback(this, item);
                    executeTaskAction(waypoint, isCancelFlow, actionCallback, new ArrayList<>(items), item, currentTask, false);
                })
                .create();
        waypointDialog.setOnDismissListener(new WaypointDismissListener(this, waypoint));
        waypointDialog.show();
    }

    public void showWaypointActions(@NonNull Waypoint waypoint, @NonNull Collection<? extends TaskActionItem> actions) {
        actionsConfiguration.setActionItems(actions);
        showActionsDialog(R.string.error_mandatory_actions_not_taken_dialog, actions, waypoint, false, null);
    }

    public void onWaypointDismissed(@NonNull Waypoint waypoint) {
        BringgLog.info(TAG, "waypoint actions dialog dismissed, way_point_id=" + waypoint.getId());
        refreshWayPoint();
    }

    /** After the last checkout action the checkout is tried again with the same callback id. */
    @NonNull
    public OnActionDoneCallback createPendingActionCallbackForCheckoutAction(@Nullable TaskActionItem item, final long callbackId,
                                                                             final boolean retryCheckout) {
        pendingActionCallback = new CheckoutActionCallback(this, item, callbackId, retryCheckout);
        return pendingActionCallback;
    }

    /**
     * Opens the screen of one waypoint action, a photo action after the driver picks camera or
     * gallery, the cancel screen for a cancel action; its result comes back in onActivityResult.
     */
    public void executeTaskAction(@NonNull Waypoint waypoint, boolean isCancelFlow, @NonNull OnActionDoneCallback callback,
                                  @NonNull Collection<TaskActionItem> actions, @NonNull TaskActionItem item, @Nullable Task task,
                                  boolean fromCheckout) {
        pendingActionCallback = callback;
        actionsConfiguration.setActionItems(actions);
        if (item.getTaskAction() == TaskAction.EDIT_INVENTORY && task != null) {
            doWhenOnShift(new ScanOrTaskExecutable(this, task, waypoint, 1));
            return;
        }
        ActionMonitor.getInstance().onAction("TaskActivity", "starting action=" + item.getTaskAction()
                + " way_point_id=" + waypoint.getId() + " cancel_flow=" + isCancelFlow);
        ActionData actionData = new ActionData(taskId, waypoint.getId(), 0, item, null, null, false, null);
        pendingActionData = actionData;
        if (item.getTaskAction() == TaskAction.CANCEL_TASK) {
            doWhenOnShift(new MultiActionExecutable(this, actionData));
            return;
        }
        if (item.getTaskAction() == TaskAction.TAKE_PICTURE) {
            PhotoActionSelectionDialog.Companion.newInstance(new DialogActionHandler(this, actionData))
                    .show(getSupportFragmentManager(), PhotoActionSelectionDialog.TAG);
            return;
        }
        WayPointActionHandler.startActionActivityForResult(this, actionData);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Waypoint edited = requestCode == REQUEST_CODE_EDIT_INVENTORY && currentTask != null && inventoryEditor != null
                ? getWayPoint() : null;
        if (edited != null) {
            doWhenOnShift(new ScanOrTaskExecutable(this, currentTask, edited, 0));
        }
        if ((requestCode == 888 || requestCode == TakePictureCard.REQUEST_CODE_GALLERY) && resultCode == RESULT_OK) {
            WayPointFragment fragment = getWayPointFragment();
            BaseCardView card = fragment == null ? null : fragment.findActionCard(null);
            if (card != null) {
                onCardPicture((TakePictureCard) card, data);
            }
        }
        if (requestCode == WayPointActionHandler.REQUEST_CODE_WAY_POINT_ACTION && resultCode == RESULT_OK && pendingActionCallback != null) {
            OnActionDoneCallback callback = pendingActionCallback;
            pendingActionCallback = null;
            if (pendingActionData == null || pendingActionData.getActionItem().getTaskAction() != TaskAction.TAKE_PICTURE) {
                callback.onActionDone();
                return;
            }
            // The camera hands back its picture, the gallery the picked picture's address.
            Bitmap picture = data == null ? null : data.getData() != null ? ImageUtil.getImageFromUri(data.getData())
                    : data.getParcelableExtra("data");
            if (picture == null) {
                ToastUtil.showToast(this, R.string.action_not_submitted, Toast.LENGTH_SHORT);
                return;
            }
            getApp().getSDKClientInstance().getActionSubmitter().submitImage(pendingActionData, picture,
                    getApp().getSDKClientInstance().getCurrentUserName(), null, null, result -> {
                        if (result.error != null) {
                            ToastUtil.showToast(this, R.string.action_not_submitted, Toast.LENGTH_SHORT);
                            return;
                        }
                        callback.onActionDone();
                    });
        }
    }

    /** Opens the waypoint's inventory for editing; the edits are finished on coming back. */
    public void openEditInventory(@NonNull Task task, @NonNull Waypoint waypoint) {
        inventoryEditor = new InventoryEditor(getApp().getSDKClientInstance().getInventoryActions(),
                waypoint.getFlattenedInventoryList(), this::refreshWayPoint);
        startActivityForResult(new Intent(this, UpdateInventoryActivity.class)
                .putExtra(UpdateInventoryActivity.EXTRA_TASK_ID, task.getId())
                .putExtra(UpdateInventoryActivity.EXTRA_WAY_POINT_ID, waypoint.getId()), REQUEST_CODE_EDIT_INVENTORY);
    }

    public void onAutoCheckoutActions(@NonNull Collection<? extends TaskActionItem> autoActions) {
        Waypoint waypoint = getWayPoint();
        if (waypoint == null || autoActions.isEmpty()) {
            return;
        }
        List<TaskActionItem> actions = new ArrayList<>(autoActions);
        TaskActionItem first = actions.get(0);
        executeTaskAction(waypoint, false, createPendingActionCallbackForCheckoutAction(first, checkoutCallbackId, true),
                new ArrayList<>(actions), first, currentTask, true);
    }

    /** The gallery gives the picked picture's address; the camera app writes to the card's file, or hands back its picture to keep in one. */
    private void onCardPicture(@NonNull TakePictureCard card, @Nullable Intent data) {
        Bitmap taken = data == null ? null : data.getParcelableExtra("data");
        if (data != null && data.getData() != null) {
            card.photoUri = data.getData();
        } else if (taken != null) {
            File file = new File(getExternalFilesDir(null), "pic.jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                taken.compress(Bitmap.CompressFormat.JPEG, 90, out);
                card.photoUri = Uri.fromFile(file);
            } catch (IOException e) {
                BringgLog.error(TAG, "can't keep the picture: " + e.getMessage());
            }
        }
        card.setPictureReady(card.photoUri != null);
        card.refreshState();
    }

    /** 0 while the waypoint allows the card's action now, else 1. */
    @Override
    public int getTaskActionPermissionStatus(@Nullable TaskActionItem taskActionItem) {
        Waypoint waypoint = getWayPoint();
        return taskActionItem != null && currentTask != null && waypoint != null
                && NoteActionsExecutor.isAllowed(taskActionItem.getRule(), currentTask, waypoint) ? 0 : 1;
    }

    @Override
    public void scrollToCard(@Nullable TaskActionItem taskActionItem) {
        WayPointFragment fragment = getWayPointFragment();
        View card = fragment == null ? null : fragment.findActionCard(taskActionItem);
        if (card != null) {
            card.requestRectangleOnScreen(new Rect(0, 0, card.getWidth(), card.getHeight()));
        }
    }

    /** In route mode the driver goes on to the next order once the last waypoint of this one is done. */
    public boolean shouldProceedToNextOrder(long checkedOutTaskId, @NonNull Waypoint waypoint) {
        return getConfig().isRouteMode() && checkedOutTaskId == taskId;
    }

    public void cancelGroup() {
        showProgress(true);
        getApp().getTaskActions().unGroupTask(taskId).observe(this, new ShiftOrUngroupObserver(this));
    }

    /** Tries the checkout of the stored waypoint again once its actions are done. */
    public static final class CheckoutActionCallback extends OnActionDoneCallback {
        public final TaskActivity activity;
        public final long callbackId;
        public final boolean retryCheckout;

        public CheckoutActionCallback(@NonNull TaskActivity activity, @Nullable TaskActionItem item, long callbackId, boolean retryCheckout) {
            super(item);
            this.activity = activity;
            this.callbackId = callbackId;
            this.retryCheckout = retryCheckout;
        }

        @Override
        public void onActionDone() {
            activity.pendingActionCallback = null;
            Task task = activity.getLocalTask(activity.taskId);
            Waypoint waypoint = activity.getWayPoint();
            if (!retryCheckout || callbackId != activity.checkoutCallbackId || task == null || waypoint == null) {
                activity.refreshWayPoint();
                return;
            }
            activity.checkout(task, waypoint);
        }
    }

    /** Hides the progress once the state manager answers, then hands the result on. */
    public static final class ProgressResultCallback implements ResultCallback<Object> {
        public final TaskActivity activity;
        public final ResultCallback callback;

        public ProgressResultCallback(@NonNull TaskActivity activity, @NonNull ResultCallback callback) {
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        public void onResult(Object result) {
            activity.showProgress(false);
            callback.onResult(result);
        }
    }
}
