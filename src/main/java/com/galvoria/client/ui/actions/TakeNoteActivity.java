/*
 * Shows a note field with Done and Cancel below it. Done trims the text and submits it with the
 * action data and the current user name. Only a submission that reports no error ends the screen,
 * with RESULT_OK and the note.
 */
package com.galvoria.client.ui.actions;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.galvoria.client.R;
import com.galvoria.client.ui.activities.BaseActivity;
import com.galvoria.client.util.WayPointActionHandler;
import com.galvoria.client.util.ui.dialogs.DialogUtil;
import com.galvoria.client.util.ui.toasts.ToastUtil;

import app.ui.click.ActionClickListener;
import app.ui.click.PrimaryClickHandler;
import evlaria.actions.ActionData;

/** The note of a take-note action: the driver writes it and it is sent as the action's note. */
public class TakeNoteActivity extends BaseActivity {
    public static final String EXTRA_TEXT = "text";

    public EditText noteField;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Cancel button goes into the same column as the field, under Done.
        noteField = setFieldWithDoneContent(R.id.note_text, R.id.note_send, new ActionClickListener(this));
        ((ViewGroup) noteField.getParent()).addView(DialogUtil.button(this, R.string.cancel, new PrimaryClickHandler(this)));
    }

    public void onNegativeButtonClicked() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /** Sends the note; the action is done once the server has it. */
    public void onPositiveButtonClicked() {
        String text = noteField.getText().toString().trim();
        // A blank note, such as "   ", which trims to "", is ignored without any message.
        if (text.isEmpty()) {
            return;
        }
        // The action data comes from the launching intent, with null for the extra argument.
        ActionData actionData = WayPointActionHandler.actionData(getIntent(), null);
        getApp().getSDKClientInstance().getActionSubmitter().submitNote(actionData, text,
                getApp().getSDKClientInstance().getCurrentUserName(), result -> {
                    // On an error the screen stays open and keeps the text, so Done can be pressed
                    // again.
                    if (result.error != null) {
                        ToastUtil.showToast(this, R.string.action_not_submitted, Toast.LENGTH_SHORT);
                        return;
                    }
                    setResult(RESULT_OK, new Intent().putExtra(EXTRA_TEXT, text));
                    finish();
                });
    }
}
