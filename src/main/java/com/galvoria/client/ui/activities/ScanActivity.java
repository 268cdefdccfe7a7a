package com.galvoria.client.ui.activities;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.MutableLiveData;

import com.galvoria.client.R;
import com.galvoria.client.util.ui.dialogs.DialogUtil;

import app.callbacks2.MultiTargetObserver;
import app.ui.click.TertiaryClickHandler;
import evlaria.models.Inventory;
import evlaria.models.scan.ScanData;
import evlaria.util.event.Event;

/**
 * The scan screen: a code typed in is the scan (no camera scanner is built). The result path
 * reports here whether a scan was taken and shows it to the driver. While an interactive dialog
 * (such as the unload confirmation) is open, the success dialog waits.
 */
public class ScanActivity extends CustomBarActivity {
    public static final String TAG = "ScanActivity";
    public static final String EXTRA_TASK_ID = "task_id";
    public static final String EXTRA_WAY_POINT_ID = "way_point_id";

    public long task_id;
    public long way_point_id;

    public boolean scanSucceeded;
    public boolean interactiveDialogShown;
    /** The scanner's codes, each handled once (MultiTargetObserver). */
    public final MutableLiveData<Event<ScanData>> scanEvents = new MutableLiveData<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        task_id = getIntent().getLongExtra(EXTRA_TASK_ID, 0);
        way_point_id = getIntent().getLongExtra(EXTRA_WAY_POINT_ID, 0);
        scanEvents.observe(this, new MultiTargetObserver(this));
        EditText code = new EditText(this);
        code.setHint(R.string.scan_code_hint);
        LinearLayout content = DialogUtil.row(this, code, DialogUtil.button(this, R.string.done,
                v -> scanEvents.setValue(new Event<>(new ScanData(code.getText().toString(), true)))),
                DialogUtil.button(this, R.string.back, new TertiaryClickHandler(this)));
        content.setOrientation(LinearLayout.VERTICAL);
        setContentView(content);
    }

    /** Leaving after a successful scan is the scan action's result. */
    @Override
    public void onBackPressed() {
        if (scanSucceeded) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    /** Takes a scanned code as the scanner's result. */
    public void handleScan(@NonNull String scanString, boolean manual, long delayMillis) {
        onScanResult(new ScanData(scanString, manual));
    }

    /** The scanner's result: sent for this waypoint once the driver is on shift. */
    public void onScanResult(@NonNull ScanData scanData) {
        doWhenOnShift(new ScanOrTaskExecutable(this, scanData, new MultiStepResultCallback(this, scanData)::onResult));
    }

    public void showScanSuccessDialog(@NonNull String scanString, @Nullable Inventory inventory) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.scan_success_title)
                .setMessage(inventory == null ? scanString : inventory.getName() + "\n" + scanString)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void showScanSuccessDialogIfNeeded(@NonNull String scanString, @Nullable Inventory inventory) {
        if (!interactiveDialogShown) {
            showScanSuccessDialog(scanString, inventory);
        }
    }
}
