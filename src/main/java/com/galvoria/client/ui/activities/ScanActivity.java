package com.galvoria.client.ui.activities;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.galvoria.client.R;

import evlaria.models.Inventory;

/**
 * The scan screen: the scanner's result path reports here whether a scan was taken and shows it to
 * the driver. While an interactive dialog (such as the unload confirmation) is open, the success
 * dialog waits.
 */
public class ScanActivity extends CustomBarActivity {

    public boolean scanSucceeded;
    public boolean interactiveDialogShown;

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
