/*
 * Reads a task id and waypoint id from the launching intent, copies that waypoint's flattened
 * items from the locally held task into one list shared with an InventoryEditor, and rebuilds a
 * row per item on every change. Row buttons and the Done and refresh buttons wrap their work in
 * executables handed to doWhenOnShift. While started, a local "task updated" broadcast for this
 * task reloads the list, and an observed map of cancelled tasks closes the screen when this task
 * appears in it. Selection and the disabled-item set feed bindRowState, which colours and enables
 * each row after showItems adds it.
 */
package com.galvoria.client.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Transformations;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galvoria.client.util.WayPointActionHandler;
import com.galvoria.client.R;
import com.galvoria.client.ui.adapters.inventory.InventoryEditor;
import com.galvoria.client.ui.inventory.replace.InventoryReplacerController;

import app.chat.ui.UiUpdateObserver;
import cardactions.ShiftActionExecutor;
import evlaria.actions.ActionData;
import evlaria.content.tasks.CanceledTask;
import evlaria.controllers.InventoryItemActionsProvider;
import evlaria.logging.BringgLog;
import evlaria.models.Inventory;
import evlaria.models.InventoryItem;
import evlaria.models.configuration.TaskActionItem;
import evlaria.models.tasks.Task;
import evlaria.models.tasks.Waypoint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lets the driver set how many of each of a waypoint's items were taken: all, none, or a custom
 * quantity. The edits are sent when the driver is done, or on leaving.
 */
public class UpdateInventoryActivity extends CustomBarActivity {
    public static final String TAG = "UpdateInventoryActivity";
    public static final String EXTRA_TASK_ID = "task_id";
    public static final String EXTRA_WAY_POINT_ID = "way_point_id";

    /**
     * Both are set once in onCreate and are 0 when the matching extra is missing.
     */
    public long task_id;
    public long way_point_id;
    /**
     * Built on the first successful loadItems, so it stays null if the screen closes in onCreate;
     * later reloads reuse it.
     */
    public InventoryEditor inventoryEditor;
    public final InventoryReplacerController replacerController = new InventoryReplacerController();
    /**
     * Holds at most one dialog: each builder below first calls dismissDialog, which closes and
     * forgets the previous one.
     */
    @Nullable
    public AlertDialog dialog;

    /** The waypoint's items, refilled when the task is updated; the editor reads the same list. */
    @NonNull
    private final List<InventoryItem> items = new ArrayList<>();
    /**
     * Ids whose row buttons and quantity input are turned off; an id not in the set means the row
     * is enabled.
     */
    @NonNull
    private final Set<Long> quantityEditingDisabled = new HashSet<>();
    /**
     * 0 stands for no selection, as clearInventoryItemSelection sets it.
     */
    private long selectedInventoryId;
    private LinearLayout itemsView;
    private View progressView;

    /**
     * Registered in onStart and unregistered in onStop, so updates arriving while the screen is
     * stopped are not seen.
     */
    private final BroadcastReceiver taskUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts about other tasks are ignored; a broadcast without the taskId extra reads
            // as 0.
            if (intent.getLongExtra("taskId", 0) == task_id) {
                showProgress(false);
                // When the reload finds no task or waypoint, the list update executable gets 1
                // here, where the refresh button passes 0.
                if (!loadItems()) {
                    doWhenOnShift(new InventoryListUpdateExecutable(UpdateInventoryActivity.this, 1));
                }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_inventory);
        itemsView = findViewById(R.id.inventory_items);
        progressView = findViewById(R.id.inventory_progress);
        task_id = getIntent().getLongExtra(EXTRA_TASK_ID, 0);
        way_point_id = getIntent().getLongExtra(EXTRA_WAY_POINT_ID, 0);
        // Leaves before any button is wired, so a missing waypoint never reaches the editor or the
        // listeners.
        if (!loadItems()) {
            BringgLog.warn(TAG, "no waypoint " + way_point_id + " of task " + task_id + " to edit");
            finish();
            return;
        }
        findViewById(R.id.inventory_done).setOnClickListener(v -> doWhenOnShift(new ShiftActionExecutor(this)));
        findViewById(R.id.inventory_refresh).setOnClickListener(v -> doWhenOnShift(new InventoryListUpdateExecutable(this, 0)));
        // Turns the cancelled-task list into a map keyed by task id for onCanceledTasksChanged;
        // LinkedHashMap keeps the list order, and a repeated id keeps its first position but takes
        // the later task. The observer only receives values while this activity's lifecycle is
        // active.
        Transformations.map(getApp().getSDKClientInstance().getTaskRemovedEventHandler().getCancelledTasks(), canceled -> {
            Map<Long, CanceledTask> byId = new LinkedHashMap<>();
            for (CanceledTask canceledTask : canceled) {
                byId.put(canceledTask.getTask().getId(), canceledTask);
            }
            return byId;
        }).observe(this, new UiUpdateObserver(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(this).registerReceiver(taskUpdateReceiver, new IntentFilter("task updated"));
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(taskUpdateReceiver);
        super.onStop();
    }

    /** Reads the waypoint's items from the local task; false when the task or waypoint is gone. */
    private boolean loadItems() {
        Task task = getLocalTask(task_id);
        Waypoint waypoint = task == null ? null : task.getWayPointById(way_point_id);
        if (waypoint == null) {
            return false;
        }
        // Refilled in place rather than replaced, because the editor keeps a reference to this
        // same list.
        items.clear();
        items.addAll(waypoint.getFlattenedInventoryList());
        if (inventoryEditor == null) {
            inventoryEditor = new InventoryEditor(getApp().getSDKClientInstance().getInventoryActions(), items, this::showItems);
        }
        showItems();
        return true;
    }

    private void showItems() {
        // Every call discards all rows and inflates them again, so the work grows with the item
        // count and text typed into a quantity input does not survive a redraw.
        itemsView.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (InventoryItem item : items) {
            View row = inflater.inflate(R.layout.list_item_update_inventory, itemsView, false);
            // The item id is the row's tag so setQuantityEditingEnabled can find this row with
            // findViewWithTag; the long is boxed to a Long in both places, so equals matches.
            row.setTag(item.getId());
            Integer edited = inventoryEditor.getEditedQuantity(item.getId());
            // An edit from the editor wins over the stored quantity: with current 3 and an edited
            // 5, the row shows 5 against the original quantity.
            int quantity = edited != null ? edited : item.getCurrentQuantity();
            ((TextView) row.findViewById(R.id.inventory_item_title)).setText(item.getTitle());
            ((TextView) row.findViewById(R.id.inventory_item_quantity))
                    .setText(getString(R.string.inventory_item_quantity, quantity, item.getOriginalQuantity()));
            row.findViewById(R.id.inventory_item_accept_all)
                    .setOnClickListener(v -> doWhenOnShift(new InventoryItemExecutable(this, item, 1)));
            row.findViewById(R.id.inventory_item_reject_all)
                    .setOnClickListener(v -> doWhenOnShift(new InventoryItemExecutable(this, item, 0)));
            EditText quantityInput = row.findViewById(R.id.inventory_item_quantity_input);
            row.findViewById(R.id.inventory_item_quantity_submit).setOnClickListener(v -> {
                // Whitespace-only input is skipped; otherwise the trimmed text is parsed as a
                // decimal integer, so " 12 " submits 12.
                String text = quantityInput.getText().toString().trim();
                if (!text.isEmpty()) {
                    doWhenOnShift(new InventoryQuantitySubmitAction(this, item, Integer.parseInt(text)));
                }
            });
            row.setOnClickListener(v -> selectInventory(item));
            // Returning true consumes the long press, so the row's click listener, and with it
            // selectInventory, does not also run.
            row.setOnLongClickListener(v -> {
                doWhenOnShift(new EnableQuantityEditingExecutable(this, item.getId()));
                return true;
            });
            itemsView.addView(row);
            // State is bound after the row is added, the same step setQuantityEditingEnabled
            // repeats for a single row.
            bindRowState(row, item.getId());
        }
    }

    private void bindRowState(@NonNull View row, long itemId) {
        // A row is enabled unless its id is in the disabled set, and only the selected item's row
        // gets a light grey background.
        boolean enabled = !quantityEditingDisabled.contains(itemId);
        row.findViewById(R.id.inventory_item_accept_all).setEnabled(enabled);
        row.findViewById(R.id.inventory_item_reject_all).setEnabled(enabled);
        row.findViewById(R.id.inventory_item_quantity_input).setEnabled(enabled);
        row.findViewById(R.id.inventory_item_quantity_submit).setEnabled(enabled);
        row.setBackgroundColor(itemId == selectedInventoryId ? Color.LTGRAY : Color.TRANSPARENT);
    }

    /** Selects the item; the selection is cleared again when the item asks for no more actions. */
    private void selectInventory(@NonNull InventoryItem item) {
        // The id is stored and the rows redrawn first, so the highlight is drawn before the
        // provider is asked; its answer goes to a MultiStepResultCallback for this item.
        selectedInventoryId = item.getId();
        showItems();
        getInventoryItemActionsProvider().getRemainingMandatoryInventoryActions(item,
                new MultiStepResultCallback(this, (Inventory) item));
    }

    public boolean isSelectedInventory(long inventoryId) {
        return selectedInventoryId == inventoryId;
    }

    public void clearInventoryItemSelection() {
        selectedInventoryId = 0;
        showItems();
    }

    public void setQuantityEditingEnabled(long itemId, boolean enabled) {
        // The set changes first, then only the matching row is rebound; when no row carries this
        // id, only the set changes and the next showItems applies it.
        if (enabled) {
            quantityEditingDisabled.remove(itemId);
        } else {
            quantityEditingDisabled.add(itemId);
        }
        View row = itemsView.findViewWithTag(itemId);
        if (row != null) {
            bindRowState(row, itemId);
        }
    }

    @NonNull
    public InventoryItemActionsProvider getInventoryItemActionsProvider() {
        return getApp().getSDKClientInstance().getInventoryItemActionsProvider();
    }

    /** Lists the actions the item asks for first; editing the item is allowed again on closing. */
    public void showMandatoryActionsDialog(long taskId, long wayPointId, long itemId, @NonNull Collection actions,
                                           @Nullable DialogInterface.OnClickListener onPositive) {
        // This local list shadows the items field; it copies the actions in iteration order so the
        // index a click reports points at the same action as its title.
        List<Object> items = new ArrayList<>(actions);
        List<String> titles = new ArrayList<>();
        for (Object action : actions) {
            // Entries that are not a TaskActionItem show their String.valueOf text and do nothing
            // when clicked.
            titles.add(action instanceof TaskActionItem ? ((TaskActionItem) action).getTitle() : String.valueOf(action));
        }
        BringgLog.info(TAG, "mandatory actions of item " + itemId + " at task " + taskId + " waypoint " + wayPointId + ": " + titles);
        dismissDialog();
        // Whatever closes this dialog, a list choice, OK, back or a later dismissDialog, fires the
        // dismiss listener, which hands the item id to EnableQuantityEditingExecutable.
        dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.inventory_mandatory_actions_title)
                .setItems(titles.toArray(new String[0]), (d, which) -> {
                    // A chosen action opens its screen for this item.
                    if (items.get(which) instanceof TaskActionItem) {
                        // The action screen is opened for result with the task, waypoint, item and
                        // chosen action; the remaining fields are left null or false.
                        WayPointActionHandler.startActionActivityForResult(this, new ActionData(taskId, wayPointId, itemId,
                                (TaskActionItem) items.get(which), null, null, false, null));
                    }
                })
                .setPositiveButton(android.R.string.ok, onPositive)
                .setOnDismissListener(d -> doWhenOnShift(new EnableQuantityEditingExecutable(this, itemId)))
                .show();
    }

    /**
     * Done runs the caller's listener and leave goes to InventoryDialogClickListener; any earlier
     * dialog is closed first.
     */
    public void showInventoryErrorDialog(int messageRes, @NonNull DialogInterface.OnClickListener onDone) {
        dismissDialog();
        dialog = new AlertDialog.Builder(this)
                .setMessage(messageRes)
                .setPositiveButton(R.string.inventory_done, onDone)
                .setNegativeButton(R.string.inventory_leave, new InventoryDialogClickListener(this))
                .show();
    }

    public void showProgress(boolean show) {
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** The removed tasks, by id: the screen closes when its own task is among them. */
    public void onCanceledTasksChanged(long taskId, @NonNull Map canceledTasks) {
        // The map keys are Long task ids from the cancelled-task mapping, and containsKey boxes
        // this long to a Long, so the lookup matches.
        if (canceledTasks.containsKey(taskId)) {
            BringgLog.info(TAG, "task " + taskId + " was removed, closing inventory editing");
            dismissDialog();
            finish();
        }
    }

    public int getMainContainerViewId() {
        return R.id.update_inventory_container;
    }

    @Override
    public void onBackPressed() {
        // With no editor, because nothing was loaded, or no pending changes, back behaves normally
        // without asking.
        if (inventoryEditor == null || !inventoryEditor.hasChanges()) {
            doSuperOnBackPressed();
            return;
        }
        dismissDialog();
        // Send hands the edits to the editor with an InventoryEditingFinishCallback; leave goes to
        // InventoryDismissClickListener.
        dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.inventory_unsaved_changes)
                .setPositiveButton(R.string.inventory_send,
                        (d, which) -> inventoryEditor.onDoneEditing(this, new InventoryEditingFinishCallback(this)))
                .setNegativeButton(R.string.inventory_leave, new InventoryDismissClickListener(this))
                .show();
    }

    /** Closes the shown dialog and leaves without sending the edits. */
    public void dismiss() {
        dismissDialog();
        doSuperOnBackPressed();
    }

    /**
     * Runs the default back handling directly, skipping the unsaved-changes prompt in
     * onBackPressed; dismiss uses it for that.
     */
    public void doSuperOnBackPressed() {
        super.onBackPressed();
    }

    /**
     * Works when no dialog is set or it is already hidden, and always clears the field afterwards.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
