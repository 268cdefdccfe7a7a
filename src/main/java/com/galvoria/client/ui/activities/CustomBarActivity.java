/*
 * Adds shift handling, task lookups and voice input to shift screens. doWhenOnShift runs an
 * executable at once when on shift. Off shift, it keeps the executable in pendingOnShiftExecutable
 * and offers to start the shift, and the isShiftActive observer runs and clears it when the shift
 * turns on. Declining the dialog, a start-shift form that does not return RESULT_OK, or a false
 * another-device answer drop it instead. startShift goes through the start-shift form when
 * pre-shift assignments are enabled, and straight to the view model otherwise.
 */
package com.galvoria.client.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.galvoria.client.R;
import com.galvoria.client.content.ContentManager;
import com.galvoria.client.controllers.StateManager;
import com.galvoria.client.ui.fragments.AnotherDeviceDialog;
import com.galvoria.client.ui.interfaces.OnShiftExecutable;
import com.galvoria.client.ui.shift.StartShiftDialog;
import com.galvoria.client.ui.shift.StartShiftViewModel;
import com.galvoria.client.ui.shift.form.StartShiftFormActivity;
import com.galvoria.client.ui.viewmodels.LocationState;

import evlaria.logging.BringgLog;
import evlaria.models.configuration.Configuration;
import evlaria.models.tasks.Task;
import evlaria.util.event.EventObserver;

import java.util.Collection;

import kotlin.Unit;

/**
 * A shift screen with the app's own action bar. While the driver drives with voice assistance on,
 * it listens for spoken commands.
 */
public abstract class CustomBarActivity extends ShiftAwareActivity {
    public static final String TAG = "CustomBarActivity";
    public static final int REQUEST_CODE_START_SHIFT_FORM = 5;

    @Nullable
    public SpeechRecognizer speechRecognizer;
    /** Asked for while off shift; runs once the shift has started. */
    @Nullable
    public OnShiftExecutable pendingOnShiftExecutable;
    public StartShiftViewModel startShiftViewModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The waiting executable runs only on a true value, and it is cleared before it runs, so a
        // later true value cannot run it again.
        getApp().getSDKClientInstance().isShiftActive().observe(this, onShift -> {
            if (Boolean.TRUE.equals(onShift) && pendingOnShiftExecutable != null) {
                OnShiftExecutable executable = pendingOnShiftExecutable;
                pendingOnShiftExecutable = null;
                executable.execute();
            }
        });
        new LocationState.LocationStateLiveData(getApplication()).observe(this, new ShiftOrUngroupObserver(this));
        startShiftViewModel = new ViewModelProvider(this).get(StartShiftViewModel.class);
        // A true value shows AnotherDeviceDialog and keeps the waiting executable; a false value
        // drops it.
        startShiftViewModel.getAnotherDevice().observe(this, new EventObserver<>(anotherDevice -> {
            if (anotherDevice) {
                new AnotherDeviceDialog().show(getSupportFragmentManager(), "AnotherDeviceDialog");
            } else {
                pendingOnShiftExecutable = null;
            }
            return Unit.INSTANCE;
        }));
    }

    @NonNull
    public StateManager getStateManager() {
        return getApp().getStateManager();
    }

    @NonNull
    public ContentManager getContentManager() {
        return getApp().getContentManager();
    }

    @NonNull
    public Configuration getConfig() {
        return getApp().getConfig();
    }

    @Nullable
    public Task getLocalTask(long taskId) {
        return getContentManager().getTaskById(taskId);
    }

    /** Runs the executable now when on shift; otherwise offers to start the shift and runs it once the shift is on. */
    public void doWhenOnShift(@NonNull OnShiftExecutable executable) {
        // StateManager's flag decides here, while a waiting executable is run later by the
        // isShiftActive observer.
        if (getStateManager().isOnShift()) {
            executable.execute();
            return;
        }
        // Stored before the dialog shows, so a shift started from the dialog runs the executable
        // through the observer.
        pendingOnShiftExecutable = executable;
        StartShiftDialog.Companion.newInstance(action -> {
            if (action == StartShiftDialog.DialogAction.BUTTON_POSITIVE) {
                startShift();
            } else {
                // Any answer but the positive button drops the waiting executable.
                pendingOnShiftExecutable = null;
            }
            return Unit.INSTANCE;
        }).show(getSupportFragmentManager(), StartShiftDialog.TAG);
    }

    /** The "view" button of a scanned item opens the item's task. */
    public void onScanSuccessDialogViewButtonClicked(long taskId, long wayPointId, long inventoryId) {
        // Only the task id goes into the intent, with show_waypoint set to true.
        startActivity(new Intent(this, TaskActivity.class).putExtra("taskId", taskId).putExtra("show_waypoint", true));
    }

    /** Dispatch's messages show above the screen's content while there are any. */
    public static void onCollectionChanged(@NonNull CustomBarActivity activity, @Nullable Collection<?> messages) {
        // A screen without the admin_messages view is left unchanged.
        View list = activity.findViewById(R.id.admin_messages);
        if (list != null) {
            // Null and empty both hide the list; one or more messages show it.
            list.setVisibility(messages == null || messages.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    /** With pre-shift assignments configured, the driver fills in the start-shift form first. */
    public void startShift() {
        if (getConfig().getPreShiftAssignmentsConfig().isEnabled()) {
            // The shift starts later, in onActivityResult, when the form returns RESULT_OK.
            startActivityForResult(new Intent(this, StartShiftFormActivity.class), REQUEST_CODE_START_SHIFT_FORM);
            return;
        }
        startShiftViewModel.startShift(this, getConfig().isRouteMode());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_START_SHIFT_FORM) {
            if (resultCode == RESULT_OK) {
                startShiftViewModel.startShift(this, getConfig().isRouteMode());
            } else {
                // Any other result, such as backing out of the form, drops the waiting executable.
                pendingOnShiftExecutable = null;
            }
        }
    }

    public void startSpeechRecognitionService() {
        // A running recognizer, or voice assistance turned off, makes this call a no-op, so a
        // second call never creates a second recognizer.
        if (speechRecognizer != null || !getApp().getVoiceAssistancePreference().isEnabled()) {
            return;
        }
        // Without a recognition service on the device, only a warning is logged.
        if (!SpeechRecognizer.isRecognitionAvailable(this)) {
            BringgLog.warn(TAG, "speech recognition is not available on this device");
            return;
        }
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        speechRecognizer.startListening(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM));
    }

    public void stopSpeechRecognitionService() {
        if (speechRecognizer == null) {
            return;
        }
        speechRecognizer.stopListening();
        speechRecognizer.destroy();
        // Nulled after destroy so that startSpeechRecognitionService can create a new recognizer.
        speechRecognizer = null;
    }

    @Override
    protected void onDestroy() {
        // The recognizer is released before the activity is torn down.
        stopSpeechRecognitionService();
        super.onDestroy();
    }
}
