package com.galvoria.client.ui.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ResultReceiver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galvoria.client.R;

import app.runnables.ShiftCleanupRunnable;
import app.ui.click.CardClickListener;
import app.ui.click.DialogClickListener;
import evlaria.SDKExecutors;
import evlaria.logging.BringgLog;
import evlaria.util.Executors;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The controls over the camera: capture buttons, the progress shown while a picture is saved and
 * an optional viewfinder. Saved pictures are files in the app's storage; their index in
 * savedImages is the image id handed back through resultReceiver.
 */
public class CameraControlView extends FrameLayout {
    public static final String TAG = "CameraControlView";

    public interface FragmentListener {
        void closeFragment();
    }

    @NonNull
    public final View progressView;
    @NonNull
    public final View captureButtons;
    @NonNull
    public final View shutterButton;
    @Nullable
    public View viewfinder;
    @Nullable
    public Bitmap capturedImage;
    @NonNull
    public Executors executors = new SDKExecutors();
    @Nullable
    public ResultReceiver resultReceiver;
    public FragmentListener fragmentListener;
    public final List<File> savedImages = new ArrayList<>();
    public int lastSavedImageIndex = -1;
    /** A shot is kept for the driver to use or close; their buttons show while active. */
    public boolean active;
    @NonNull
    public final View closeButton;
    @NonNull
    public final View useButton;

    public CameraControlView(@NonNull Context context) {
        this(context, null);
    }

    public CameraControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LinearLayout buttons = new LinearLayout(context);
        shutterButton = new ImageButton(context);
        ((ImageButton) shutterButton).setImageResource(android.R.drawable.ic_menu_camera);
        buttons.addView(shutterButton);
        closeButton = new Button(context);
        ((Button) closeButton).setText(R.string.cancel);
        closeButton.setOnClickListener(new CardClickListener(this));
        buttons.addView(closeButton);
        useButton = new Button(context);
        ((Button) useButton).setText(R.string.done);
        useButton.setOnClickListener(new DialogClickListener(this));
        buttons.addView(useButton);
        updateControls();
        captureButtons = buttons;
        progressView = new ProgressBar(context);
        progressView.setVisibility(View.INVISIBLE);
        addView(captureButtons);
        addView(progressView);
    }

    /** While a shot is taken the capture buttons give way to the progress. */
    public void onTakingPicture() {
        captureButtons.setVisibility(View.INVISIBLE);
        captureButtons.setAlpha(0f);
        if (viewfinder != null) {
            viewfinder.setVisibility(View.INVISIBLE);
            viewfinder.setAlpha(0f);
        }
        progressView.setVisibility(View.VISIBLE);
    }

    /** Keeps the shot (null when none could be taken) until it is used and gives the controls back. */
    public void onPictureTaken(@Nullable Bitmap picture) {
        capturedImage = picture;
        active = picture != null;
        updateControls();
        post(new ShiftCleanupRunnable(this));
    }

    /** Closing drops the shot kept, as does saving it. */
    public void updateControls() {
        if (!active) {
            capturedImage = null;
        }
        closeButton.setVisibility(active ? View.VISIBLE : View.GONE);
        useButton.setVisibility(closeButton.getVisibility());
    }

    /** Back may leave the camera unless a shot is being taken. */
    public boolean canGoBack() {
        return progressView.getVisibility() != View.VISIBLE;
    }

    /** Writes the picture to the app's storage; returns its index, or -1 when it could not be saved. */
    public int saveImage(@Nullable Bitmap image) {
        if (image == null) {
            return -1;
        }
        File dir = new File(getContext().getFilesDir(), "camera");
        dir.mkdirs();
        File file = new File(dir, "image_" + savedImages.size() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            BringgLog.error(TAG, "can't save image, " + e.getMessage());
            return -1;
        }
        synchronized (savedImages) {
            savedImages.add(file);
            return savedImages.size() - 1;
        }
    }

    /** Runs on the main thread once a picture is saved. */
    public void onImageSaved(int index) {
        lastSavedImageIndex = index;
        active = false;
        updateControls();
    }
}
