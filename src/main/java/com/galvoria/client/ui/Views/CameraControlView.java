package com.galvoria.client.ui.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ResultReceiver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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

    public CameraControlView(@NonNull Context context) {
        this(context, null);
    }

    public CameraControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        captureButtons = new LinearLayout(context);
        progressView = new ProgressBar(context);
        progressView.setVisibility(View.INVISIBLE);
        addView(captureButtons);
        addView(progressView);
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
        capturedImage = null;
    }
}
