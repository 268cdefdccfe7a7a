/*
 * Shows a vertical menu with a text field, prefilled with the stored server URL, and three
 * buttons: change, OK and cancel. The change and OK buttons get click listeners that are given
 * this fragment. confirmSelection saves the trimmed URL and closes the menu on the calling thread.
 * GenerateChangeServerTask saves it on a background thread and closes the menu through
 * ServerChangeCallback, which also clears changeServerTask.
 */
package com.galvoria.client.util.ui.dialogs;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.galvoria.client.R;
import com.galvoria.client.controllers.BringgApp;

import app.ui.click.CardClickListener;
import app.ui.click.DialogClickListener;
import app.ui.click.SecondaryClickHandler;
import evlaria.connection.http.models.ServerConfig;

/** The menu of the server the app talks to: change or OK sets the server typed in; close leaves it. */
public class ServerMenuDialog extends DialogFragment {
    public static final int REQUEST_CODE = 1003;

    /** Saves the server typed in off the main thread, then tells the callback. */
    public static class GenerateChangeServerTask extends AsyncTask<Void, Void, Void> {
        @NonNull
        public final ServerChangeCallback callback;
        @NonNull
        public final String serverUrl;

        public GenerateChangeServerTask(@NonNull ServerChangeCallback callback) {
            this.callback = callback;
            // The text is read and trimmed here, on the thread that builds the task, so
            // doInBackground never touches the view.
            this.serverUrl = callback.dialog.serverField.getText().toString().trim();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on AsyncTask's background thread, so the save does not block the UI.
            BringgApp.getInstance().getSDKClientInstance().setSelectedServerConfig(new ServerConfig(serverUrl));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the main thread, so the callback can dismiss the fragment
            // there.
            callback.onServerChanged();
        }
    }

    /**
     * Holds a pending task; ServerChangeCallback sets it back to null once the save finishes.
     */
    @Nullable
    public GenerateChangeServerTask changeServerTask;
    public EditText serverField;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        LinearLayout menu = new LinearLayout(requireContext());
        menu.setOrientation(LinearLayout.VERTICAL);
        serverField = new EditText(requireContext());
        // When no server is stored this is null, and the field starts empty.
        serverField.setText(BringgApp.getInstance().getSDKClientInstance().environmentStore.getSelectedServer());
        Button change = new Button(requireContext());
        change.setText(R.string.change_server);
        change.setOnClickListener(new DialogClickListener(this));
        Button close = new Button(requireContext());
        close.setText(R.string.cancel);
        close.setOnClickListener(new CardClickListener(this));
        menu.addView(serverField);
        menu.addView(change);
        // The OK button is built through DialogUtil.button and sits between change and cancel.
        menu.addView(DialogUtil.button(requireContext(), android.R.string.ok, new SecondaryClickHandler(this)));
        menu.addView(close);
        dialog.setContentView(menu);
        return dialog;
    }

    public void confirmSelection() {
        // Saves on the calling thread, unlike GenerateChangeServerTask.
        BringgApp.getInstance().getSDKClientInstance().setSelectedServerConfig(new ServerConfig(serverField.getText().toString().trim()));
        // dismissAllowingStateLoss closes the menu even after the host has saved its state, where
        // dismiss would throw.
        dismissAllowingStateLoss();
    }

    public void onCloseClicked() {
        dismissAllowingStateLoss();
    }
}
