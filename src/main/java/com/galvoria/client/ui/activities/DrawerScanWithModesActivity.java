/*
 * Lets the driver collect scans in a group mode and send them together later, on top of the drawer
 * scan screen's one-by-one handling. onScanResult either passes a scan to the superclass or, in
 * group mode, keeps its string in scanStringsToGroup. onGroupItemsClicked later replays the kept
 * strings through the superclass. taskIdsToGroup and scanStringsToGroup together are the collected
 * items, and confirmGroupMode empties both and ends group mode. The button row built in onCreate
 * hands this screen to its click handlers.
 */
package com.galvoria.client.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galvoria.client.R;
import com.galvoria.client.ui.dialogs.GroupModeConfirmDialog;
import com.galvoria.client.util.ui.dialogs.DialogUtil;

import app.ui.click.CardClickListener;
import app.ui.click.DialogClickListener;
import app.ui.click.PrimaryClickHandler;
import app.ui.click.SecondaryClickHandler;
import cardactions.ResultHandler;
import evlaria.models.scan.ScanData;
import evlaria.util.event.EventObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer scan screen with a group mode, in which the scanned orders are collected to be
 * handled together.
 */
public class DrawerScanWithModesActivity extends DrawerScanActivity {
    public static final String TAG = "DrawerScanWithModesActivity";

    public boolean isGroupMode;
    public boolean isSelectionMode;
    public LinearLayout transitionContainer;
    public View selectionToolbar;
    public View selectionControls;
    /**
     * Counted together with scanStringsToGroup, so either list being non-empty makes leaving group
     * mode ask for confirmation.
     */
    public final List<Long> taskIdsToGroup = new ArrayList<>();
    public final List<String> scanStringsToGroup = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button modes = new Button(this);
        modes.setText(R.string.group_mode);
        modes.setOnClickListener(new CardClickListener(this));
        Button groupItems = new Button(this);
        groupItems.setText(R.string.group_items);
        groupItems.setOnClickListener(new DialogClickListener(this));
        selectionToolbar = DialogUtil.button(this, R.string.done, new SecondaryClickHandler(this));
        selectionControls = groupItems;
        transitionContainer = DialogUtil.row(this, modes, groupItems,
                DialogUtil.button(this, R.string.select, new PrimaryClickHandler(this)), selectionToolbar);
        // Must come after selectionToolbar and selectionControls are assigned, since it hides
        // them; the screen starts out of selection mode.
        exitSelectionMode();
        setContentView(transitionContainer);
    }

    /** Enters group mode; leaving it with scans collected asks the driver first. */
    public void onModesButtonClicked() {
        // Example: in group mode with two scans collected, the dialog is shown and isGroupMode
        // stays true, and the answer goes to a ResultHandler for this screen. With nothing
        // collected, the mode just flips.
        if (isGroupMode && (!taskIdsToGroup.isEmpty() || !scanStringsToGroup.isEmpty())) {
            GroupModeConfirmDialog dialog = GroupModeConfirmDialog.Companion.newInstance(R.string.exit_group_mode_confirmation);
            dialog.getAction().observe(this, new EventObserver<>(new ResultHandler(this)));
            dialog.show(getSupportFragmentManager(), "GroupModeConfirmDialog");
            return;
        }
        isGroupMode = !isGroupMode;
    }

    /** In group mode a scan is collected instead of sent. */
    @Override
    public void onScanResult(@NonNull ScanData scanData) {
        if (isGroupMode) {
            // Only the scan string is kept; the rest of scanData is dropped.
            scanStringsToGroup.add(scanData.getScanString());
            return;
        }
        super.onScanResult(scanData);
    }

    /** The collected scans are sent together and group mode ends. */
    public void onGroupItemsClicked() {
        // Copied first because confirmGroupMode empties scanStringsToGroup. Each copy then goes to
        // the superclass directly, so it is sent rather than collected again.
        List<String> scans = new ArrayList<>(scanStringsToGroup);
        confirmGroupMode();
        for (String scan : scans) {
            super.onScanResult(new ScanData(scan, false));
        }
    }

    /** The driver confirmed leaving group mode: the collected scans are dropped. */
    public void confirmGroupMode() {
        taskIdsToGroup.clear();
        scanStringsToGroup.clear();
        isGroupMode = false;
    }

    public int getGroupItemsCount() {
        // Example: one task id and two scans give 3.
        return taskIdsToGroup.size() + scanStringsToGroup.size();
    }

    public void exitSelectionMode() {
        isSelectionMode = false;
        // Hides the done toolbar and the group items button.
        selectionToolbar.setVisibility(View.GONE);
        selectionControls.setVisibility(View.GONE);
    }

    /** Leaves selection and group mode; the collected scans are dropped. */
    public void switchToNormalMode() {
        confirmGroupMode();
        exitSelectionMode();
    }

    public void dismiss() {
        finish();
    }
}
