/*
 * Tests the two camera fragments without a real camera. The camera library's log is captured in
 * cameraLog to tell that a snapshot was requested, and picture results built by reflection are fed
 * straight to each fragment's cameraListener. The form fragment test walks the shutter, close and
 * use buttons together with the back key. The card test checks that a TakePictureCard hosts its
 * own camera fragment, previews the shot and then removes the fragment.
 */
package com.galvoria.client.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.*;

import androidx.appcompat.app.*;

import com.galvoria.client.R;
import com.galvoria.client.ui.Views.*;
import com.galvoria.client.ui.Views.mandatoryActionCards.*;
import com.otaliastudios.cameraview.*;
import com.otaliastudios.cameraview.controls.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.lang.reflect.*;
import java.util.*;
import java.util.concurrent.*;

import evlaria.connection.http.api.*;

@RunWith(RobolectricTestRunner.class)
public class CameraFragmentsTest {
    /**
     * The camera's threads write to this list while the test thread reads it, hence a
     * copy-on-write list.
     */
    final List<String> cameraLog = new CopyOnWriteArrayList<>();
    /**
     * Messages are lowercased so that matches do not depend on the library's casing.
     */
    final CameraLogger.Logger logger = (level, tag, message, throwable) -> cameraLog.add(message.toLowerCase());
    AppCompatActivity activity;

    @Before
    public void setUp() {
        // Lowered to INFO so the snapshot message is logged; tearDown unregisters the logger and
        // restores ERROR so later tests do not write into this list.
        CameraLogger.setLogLevel(CameraLogger.LEVEL_INFO);
        CameraLogger.registerLogger(logger);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        CameraLogger.unregisterLogger(logger);
        CameraLogger.setLogLevel(CameraLogger.LEVEL_ERROR);
    }

    /**
     * The second check gives the answer whether or not the wait ended by finding the line.
     */
    boolean snapshotAsked() throws InterruptedException {
        ApiFixture.await(() -> cameraLog.stream().anyMatch(m -> m.contains("take picture snapshot")));
        return cameraLog.stream().anyMatch(m -> m.contains("take picture snapshot"));
    }

    /** No camera here: the shot is the result the camera would hand its listener. */
    static PictureResult shot() throws Exception {
        // PictureResult and its Stub are built by reflection with setAccessible, and the stub
        // carries the JPEG bytes and format that the result exposes.
        Constructor<PictureResult.Stub> stubs = PictureResult.Stub.class.getDeclaredConstructor();
        stubs.setAccessible(true);
        PictureResult.Stub stub = stubs.newInstance();
        stub.data = ActionCardsTest.jpeg();
        stub.format = PictureFormat.JPEG;
        Constructor<PictureResult> results = PictureResult.class.getDeclaredConstructor(PictureResult.Stub.class);
        results.setAccessible(true);
        return results.newInstance(stub);
    }

    /**
     * Sends a full press and release of the back key, then runs the work it posted.
     */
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
        CameraControlView controls = fragment.getBinding().cameraControlView;

        controls.shutterButton.performClick();
        assertTrue(snapshotAsked());
        // While the snapshot is being taken, back is held and the fragment stays on the back
        // stack.
        back();
        assertTrue(fragment.isAdded());

        // Hands the fragment a finished picture as the camera's listener would receive it.
        fragment.cameraListener.onPictureTaken(shot());
        ApiFixture.await(() -> controls.capturedImage != null);
        // The shot is decoded into the controls, 40 pixels wide, and the capture buttons appear.
        assertEquals(40, controls.capturedImage.getWidth());
        assertEquals(View.VISIBLE, controls.captureButtons.getVisibility());
        // Closing discards the shot and hides the close button.
        controls.closeButton.performClick();
        assertNull(controls.capturedImage);
        assertEquals(View.GONE, controls.closeButton.getVisibility());
        // A second shot is given, and the test waits until the controls are active with it before
        // pressing use.
        fragment.cameraListener.onPictureTaken(shot());
        ApiFixture.await(() -> controls.active);
        controls.useButton.performClick();
        // Saving posts back to the main looper, so every poll idles the looper until the first
        // saved index is 0.
        ApiFixture.await(() -> { ShadowLooper.idleMainLooper(); return controls.lastSavedImageIndex == 0; });
        assertTrue(controls.savedImages.get(0).isFile());
        assertEquals(View.GONE, controls.useButton.getVisibility());
        // With no capture in progress, back pops the fragment, which was added to the back stack.
        back();
        assertFalse(fragment.isAdded());
    }

    @Test
    public void theCardShutterTakesASnapshotThatTheCardPreviews() throws Exception {
        // Once the card is laid out, it adds its own camera fragment into the cameraView
        // container.
        TakePictureCard card = new TakePictureCard(activity);
        activity.setContentView(card);
        ShadowLooper.idleMainLooper();
        TakePictureCardCameraFragment fragment = (TakePictureCardCameraFragment)
                activity.getSupportFragmentManager().findFragmentById(card.cameraView.getId());
        assertNotNull(fragment);

        // The shutter is looked up by id inside the fragment's own view.
        fragment.requireView().findViewById(R.id.shutter_button).performClick();
        assertTrue(snapshotAsked());
        fragment.cameraListener.onPictureTaken(shot());
        ShadowLooper.idleMainLooper();
        assertTrue(card.pictureReady);
        // The photo is stored under a URI whose last segment is pic.jpg.
        assertEquals("pic.jpg", card.photoUri.getLastPathSegment());
        assertEquals(View.VISIBLE, card.previewView.getVisibility());
        // Once the picture is ready, the card removes the camera fragment from its container.
        assertNull(activity.getSupportFragmentManager().findFragmentById(card.cameraView.getId()));
    }
}
