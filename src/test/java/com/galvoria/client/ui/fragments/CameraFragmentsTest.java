package com.galvoria.client.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.galvoria.client.R;
import com.galvoria.client.ui.Views.CameraControlView;
import com.galvoria.client.ui.Views.mandatoryActionCards.TakePictureCard;
import com.otaliastudios.cameraview.CameraLogger;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.PictureFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import evlaria.connection.http.api.ApiFixture;

/** The shutter asks the camera for a snapshot; the shot it delivers reaches the form's controls or the card. */
@RunWith(RobolectricTestRunner.class)
public class CameraFragmentsTest {
    final List<String> cameraLog = new CopyOnWriteArrayList<>();
    final CameraLogger.Logger logger = (level, tag, message, throwable) -> cameraLog.add(message.toLowerCase());
    AppCompatActivity activity;

    @Before
    public void setUp() {
        CameraLogger.setLogLevel(CameraLogger.LEVEL_INFO);
        CameraLogger.registerLogger(logger);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        CameraLogger.unregisterLogger(logger);
        CameraLogger.setLogLevel(CameraLogger.LEVEL_ERROR);
    }

    boolean snapshotAsked() throws InterruptedException {
        ApiFixture.await(() -> cameraLog.stream().anyMatch(m -> m.contains("take picture snapshot")));
        return cameraLog.stream().anyMatch(m -> m.contains("take picture snapshot"));
    }

    /** No camera here: the shot is the result the camera would hand its listener. */
    static PictureResult shot() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Constructor<PictureResult.Stub> stubs = PictureResult.Stub.class.getDeclaredConstructor();
        stubs.setAccessible(true);
        PictureResult.Stub stub = stubs.newInstance();
        stub.data = jpeg.toByteArray();
        stub.format = PictureFormat.JPEG;
        Constructor<PictureResult> results = PictureResult.class.getDeclaredConstructor(PictureResult.Stub.class);
        results.setAccessible(true);
        return results.newInstance(stub);
    }

    void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theFormShutterKeepsTheShotUntilClosedOrSavedAndBackIsHeldOnlyWhileItIsTaken() throws Exception {
        FormCameraFragment fragment = new FormCameraFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment)
                .addToBackStack(null).commit();
        ShadowLooper.idleMainLooper();
        CameraControlView controls = FormCameraFragment._access$getBinding$p(fragment).cameraControlView;

        controls.shutterButton.performClick();
        assertTrue(snapshotAsked());
        back();
        assertTrue(fragment.isAdded());

        fragment.cameraListener.onPictureTaken(shot());
        ApiFixture.await(() -> controls.capturedImage != null);
        assertEquals(40, controls.capturedImage.getWidth());
        assertEquals(View.VISIBLE, controls.captureButtons.getVisibility());
        controls.closeButton.performClick();
        assertNull(controls.capturedImage);
        assertEquals(View.GONE, controls.closeButton.getVisibility());
        fragment.cameraListener.onPictureTaken(shot());
        ApiFixture.await(() -> controls.active);
        controls.useButton.performClick();
        ApiFixture.await(() -> { ShadowLooper.idleMainLooper(); return controls.lastSavedImageIndex == 0; });
        assertTrue(controls.savedImages.get(0).isFile());
        assertEquals(View.GONE, controls.useButton.getVisibility());
        back();
        assertFalse(fragment.isAdded());
    }

    @Test
    public void theCardShutterTakesASnapshotThatTheCardPreviews() throws Exception {
        TakePictureCard card = new TakePictureCard(activity);
        activity.setContentView(card);
        ShadowLooper.idleMainLooper();
        TakePictureCardCameraFragment fragment = (TakePictureCardCameraFragment)
                activity.getSupportFragmentManager().findFragmentById(card.cameraView.getId());
        assertNotNull(fragment);

        fragment.requireView().findViewById(R.id.shutter_button).performClick();
        assertTrue(snapshotAsked());
        fragment.cameraListener.onPictureTaken(shot());
        ShadowLooper.idleMainLooper();
        assertTrue(card.pictureReady);
        assertEquals("pic.jpg", card.photoUri.getLastPathSegment());
        assertEquals(View.VISIBLE, card.previewView.getVisibility());
        assertNull(activity.getSupportFragmentManager().findFragmentById(card.cameraView.getId()));
    }
}
