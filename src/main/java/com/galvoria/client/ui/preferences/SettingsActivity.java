/*
 * Builds the settings screen in code rather than from a layout: a DialogUtil row of buttons,
 * switched to vertical, becomes the content view. Each button either shows a dialog fragment
 * through show or starts a debug activity. The dialogs cover the car Bluetooth device, clearing
 * that device, auto-navigation and the server choice; the activities are the home map and the log
 * screen.
 */
package com.galvoria.client.ui.preferences;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.galvoria.client.R;
import com.galvoria.client.ui.activities.debug.HomeMapActivity;
import com.galvoria.client.ui.activities.debug.logs.LogScreen;
import com.galvoria.client.ui.dialogs.CarBTSelectionDialog;
import com.galvoria.client.util.ui.dialogs.DialogUtil;
import com.galvoria.client.util.ui.dialogs.ServerMenuDialog;

/** The settings the task list opens: the car's Bluetooth device, auto-navigation, and the debug screens and server. */
public class SettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = DialogUtil.row(this,
                DialogUtil.button(this, R.string.car_bt_device, v -> show(new CarBTSelectionDialog())),
                DialogUtil.button(this, R.string.car_bt_device_clear, v -> show(new CarBTDevicePreferenceDialogFragment())),
                DialogUtil.button(this, R.string.auto_navigation, v -> show(new AutoNavigationPreferenceDialogFragment())),
                DialogUtil.button(this, R.string.home_map, v -> startActivity(new Intent(this, HomeMapActivity.class))),
                DialogUtil.button(this, R.string.logs, v -> startActivity(new Intent(this, LogScreen.class))),
                DialogUtil.button(this, R.string.change_server, v -> show(new ServerMenuDialog())));
        // Set to vertical after the row is built, so the buttons stack from top to bottom.
        content.setOrientation(LinearLayout.VERTICAL);
        setContentView(content);
    }

    private void show(DialogFragment dialog) {
        // Each dialog is tagged with its simple class name. Nothing here checks for an existing
        // fragment under that tag, so two quick taps can show two copies of the same dialog.
        dialog.show(getSupportFragmentManager(), dialog.getClass().getSimpleName());
    }
}
