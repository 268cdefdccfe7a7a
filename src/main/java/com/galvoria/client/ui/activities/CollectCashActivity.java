/*
 * Shows a decimal field with a Done button. collectCash parses the amount and stores it for the
 * waypoint named in the intent. It then marks the action done through the SDK and finishes with
 * RESULT_OK.
 */
package com.galvoria.client.ui.activities;

import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.galvoria.client.R;
import com.galvoria.client.util.WayPointActionHandler;

import app.ui.click.ActionClickListener;

/** The cash of a take-cash action: the amount the driver took at the waypoint, marked paid and sent; the action is done. */
public class CollectCashActivity extends BaseActivity {
    public static final String EXTRA_PARAM_TASK_ID = WayPointActionHandler.EXTRA_TASK_ID;

    public EditText amountField;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        amountField = setFieldWithDoneContent(R.id.cash_amount, R.id.cash_collect, new ActionClickListener(this));
        amountField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    public void collectCash() {
        Float amount = amountIn(amountField);
        // An amount that does not parse has already been marked on the field, and the screen stays
        // open.
        if (amount == null) {
            return;
        }
        // A missing waypoint id extra reads as 0.
        getApp().getContentManager().tasksContentManager.updateCash(
                getIntent().getLongExtra(WayPointActionHandler.EXTRA_WAY_POINT_ID, 0), 0, amount);
        // The cash is stored locally before the action is marked done.
        getApp().getSDKClientInstance().getWaypointNoteActions().markDoneAction(WayPointActionHandler.actionData(getIntent(), null));
        setResult(RESULT_OK);
        finish();
    }
}
