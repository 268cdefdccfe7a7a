package com.galvoria.client.ui.activities;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer scan screen with a group mode, in which the scanned orders are collected to be
 * handled together.
 */
public class DrawerScanWithModesActivity extends DrawerScanActivity {
    public static final String TAG = "DrawerScanWithModesActivity";

    public boolean groupMode;
    public final List<Long> taskIdsToGroup = new ArrayList<>();
    public final List<String> scanStringsToGroup = new ArrayList<>();

    /** The driver confirmed leaving group mode: the collected scans are dropped. */
    public void confirmGroupMode() {
        taskIdsToGroup.clear();
        scanStringsToGroup.clear();
        groupMode = false;
    }

    public void dismiss() {
        finish();
    }
}
