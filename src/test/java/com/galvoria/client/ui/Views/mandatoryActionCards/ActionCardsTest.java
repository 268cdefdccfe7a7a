/*
 * Robolectric tests of the mandatory action cards and action screens on a task's waypoint screen,
 * against the fake server of DriverOnServerTest. setUp serves task configuration 9 with a picture
 * action and a signature action, adds a checked-in task 5 and opens its screen, keeping the
 * picture card. Tests drive cards through camera events, clicks on child views found by position,
 * and activity results, then wait for the server to record images, cash, tips or pricing. Several
 * uploads go out only while on shift, so those tests call startShift first.
 */
package com.galvoria.client.ui.Views.mandatoryActionCards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.os.*;
import android.view.*;

import com.galvoria.client.ui.actions.*;
import com.galvoria.client.ui.activities.*;
import com.galvoria.client.ui.camera.*;
import com.galvoria.client.ui.camera.Picture;
import com.galvoria.client.ui.shift.*;
import com.google.gson.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.time.*;

import cardactions.*;
import evlaria.connection.http.api.*;
import evlaria.models.configuration.*;
import evlaria.models.enums.*;
import evlaria.models.tasks.*;

import org.json.*;

import server.*;
import android.net.*;
import android.provider.*;
import com.galvoria.client.*;
import evlaria.actions.*;

@RunWith(RobolectricTestRunner.class)
public class ActionCardsTest extends DriverOnServerTest {
    /**
     * Task 5 has status 2 and uses configuration 9, with one waypoint 50 also at status 2; a later
     * test swaps the waypoint status to 0 by text replacement.
     */
    static final String CHECKED_IN = "{\"id\":5,\"status\":2,\"user_id\":7,\"task_configuration_id\":9,\"way_points\":[{\"id\":50,\"status\":2}]}";
    /**
     * Same id 11 and rule as the signature action in configuration 9, so it finds that card.
     */
    static final TaskActionItem SIGN = new TaskActionItem(11, TaskAction.TAKE_SIGNATURE, ActionRule.MANDATORY_BEFORE_CHECKOUT, "Sign", null);
    TaskActivity activity;
    TakePictureCard card;

    /** The task screen of a checked-in waypoint whose task configuration asks for a photo and a signature, each shown as a card. */
    @Before
    public void setUp() throws Exception {
        logIn();
        // Both actions use rule 5; ids 9 and 11 return as action_id in uploaded images.
        server.configuration.add("task_configurations", JsonParser.parseString("[{\"id\":9,\"action_data\":["
                + "{\"id\":9,\"action\":\"take_picture\",\"rule\":5,\"title\":\"Photo\"},"
                + "{\"id\":11,\"action\":\"take_signature\",\"rule\":5,\"title\":\"Sign\"}]}]"));
        refreshConfig();
        addTask(CHECKED_IN);
        activity = openTask(5);
        // The cast shows that looking up a null item returns the picture card.
        card = (TakePictureCard) activity.getWayPointFragment().findActionCard(null);
    }

    @Test
    public void cancelDropsThePictureAndOffersTheCameraAgain() throws Exception {
        // The camera result is delivered through the event handler, as the camera flow does it.
        new CameraEventHandler(card).invoke(new CameraEvent.PictureTaken(new Picture(jpeg())));
        card.cancelView.performClick();
        assertNull(card.photoUri);
        assertFalse(card.pictureReady);
        assertEquals(View.GONE, card.previewView.getVisibility());
        assertEquals(View.VISIBLE, card.cameraView.getVisibility());
    }

    /** The action's screen, opened the way the task screen opens it. */
    <T extends Activity> T openActionScreen(Class<T> screen, TaskActionItem item) {
        // Task 5 and waypoint 50 match the opened task, so submissions are tied to them.
        return openActionScreen(activity, screen, new ActionData(5, 50, 0, item, null, null, false, null));
    }

    @Test
    public void theNoteSignatureAndCashScreensSendWhatTheDriverEntered() throws Exception {
        startShift();
        TakeSignatureActivity signScreen = openActionScreen(TakeSignatureActivity.class, new TaskActionItem(13, TaskAction.TAKE_SIGNATURE, ActionRule.ALLOWED, "Sign", null));
        // Pressing done on an empty pad must keep the screen open.
        signScreen.findViewById(R.id.signature_done).performClick();
        assertFalse(signScreen.isFinishing());
        sign(signScreen.signatureView);
        signScreen.findViewById(R.id.signature_done).performClick();
        ApiFixture.await(() -> signScreen.isFinishing() && server.imagesByTask.containsKey(5L));
        // The note carries the stroke points from sign as "x,y" pairs joined by semicolons.
        assertEquals("10,10;60,40;90,50", server.imagesByTask.get(5L).get(0).get("note").getAsString());

        CollectCashActivity cashScreen = openActionScreen(CollectCashActivity.class, new TaskActionItem(12, TaskAction.TAKE_CASH, ActionRule.ALLOWED, "Cash", null));
        // An empty amount must not be accepted.
        cashScreen.findViewById(R.id.cash_collect).performClick();
        assertFalse(cashScreen.isFinishing());
        cashScreen.amountField.setText("12.5");
        cashScreen.findViewById(R.id.cash_collect).performClick();
        ApiFixture.await(() -> !server.cashCollections.isEmpty());
        assertEquals(12.5, server.cashCollections.get(0).get("amount").getAsDouble(), 0.001);
        // After collecting cash, the local waypoint is marked as paid.
        assertTrue(app.getContentManager().getTaskById(5).getWayPointById(50).isPaid());
    }

    @Test
    public void tipAndPricingAreSentAndCancelLeaves() throws Exception {
        startShift();
        CollectTipActivity tipScreen = openActionScreen(CollectTipActivity.class, new TaskActionItem(14, TaskAction.TAKE_TIP, ActionRule.ALLOWED, "Tip", null));
        tipScreen.amountField.setText("3");
        tipScreen.findViewById(R.id.cash_collect).performClick();
        EditPricingActivity pricing = Robolectric.buildActivity(EditPricingActivity.class, new Intent().putExtra("task_id", 5L)).setup().get();
        pricing.feeField.setText("4");
        pricing.discountField.setText("1");
        pricing.priceField.setText("9");
        ((ViewGroup) pricing.priceField.getParent()).getChildAt(3).performClick();
        // Tip and pricing are sent asynchronously, so both lists are awaited together.
        ApiFixture.await(() -> !server.taskPricings.isEmpty() && !server.tipCollections.isEmpty());
        assertEquals(3, server.tipCollections.get(0).get("amount").getAsInt());
        assertEquals(9, server.taskPricings.get(0).get("price").getAsInt());

        TakeNoteActivity noteScreen = openActionScreen(TakeNoteActivity.class, new TaskActionItem(11, TaskAction.TAKE_NOTE, ActionRule.ALLOWED, "Note", null));
        ((ViewGroup) noteScreen.noteField.getParent()).getChildAt(2).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(noteScreen).getResultCode());
        EditPricingActivity left = Robolectric.buildActivity(EditPricingActivity.class).setup().get();
        ((ViewGroup) left.priceField.getParent()).getChildAt(4).performClick();
        assertTrue(noteScreen.isFinishing() && left.isFinishing());
    }

    @Test
    public void aCameraErrorFallsBackToTheGalleryAndAPictureThatCannotBeReadIsDropped() {
        // A camera error hides the camera view and falls back to a gallery picker (GET_CONTENT).
        new CameraEventHandler(card).invoke(new CameraEvent.Error(new RuntimeException("no camera")));
        assertEquals(View.GONE, card.cameraView.getVisibility());
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());

        // Points at a file that does not exist, so the done step cannot read it.
        card.photoUri = Uri.fromFile(new File(activity.getFilesDir(), "missing.jpg"));
        new TakePictureDoneExecutor(card).execute();
        // The unreadable picture is dropped and the camera offered again, with nothing uploaded.
        assertNull(card.photoUri);
        assertEquals(View.VISIBLE, card.cameraView.getVisibility());
        assertTrue(server.imagesByTask.isEmpty());
    }

    @Test
    public void offShiftThePictureIsNotSentAndTheStartShiftDialogsPositiveButtonStartsTheShift() throws Exception {
        new CameraEventHandler(card).invoke(new CameraEvent.PictureTaken(new Picture(jpeg())));

        assertEquals(View.VISIBLE, card.doneView.getVisibility());
        // Off shift, done neither uploads nor starts a shift by itself.
        card.doneView.performClick();
        assertTrue(server.shifts.isEmpty());
        // The positive button of the start-shift dialog starts the shift, but it does not send the
        // held picture.
        new CameraEventHandler(activity).invoke(StartShiftDialog.DialogAction.BUTTON_POSITIVE);
        ApiFixture.await(() -> !server.shifts.isEmpty() && app.getStateManager().isOnShift());
        assertTrue(server.imagesByTask.isEmpty());

        // A second done press, now on shift, uploads the picture with action 9 and waypoint 50.
        card.doneView.performClick();
        ApiFixture.await(() -> server.imagesByTask.containsKey(5L));
        assertEquals(9, server.imagesByTask.get(5L).get(0).get("action_id").getAsLong());
        assertEquals(50, server.imagesByTask.get(5L).get(0).get("way_point_id").getAsLong());
    }

    @Test
    public void takeAPhotoAsksTheCameraAppForAFullPictureAndTheCardShowsIt() {
        ((ViewGroup) card.contentView).getChildAt(1).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        assertEquals(888, request.requestCode);
        assertEquals(View.GONE, card.cameraView.getVisibility());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        assertTrue(card.pictureReady);
        assertEquals(View.VISIBLE, card.previewView.getVisibility());

        ((ViewGroup) card.contentView).getChildAt(2).performClick();
        request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TakePictureCard.REQUEST_CODE_GALLERY, request.requestCode);
        Uri picked = Uri.fromFile(new File(activity.getFilesDir(), "picked.jpg"));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, card.photoUri);
        View header = ((ViewGroup) card.contentView.getParent()).getChildAt(0);
        // The header's first child toggles the card content between gone and visible.
        header.performClick();
        assertEquals(View.GONE, card.contentView.getVisibility());
        header.performClick();
        assertEquals(View.VISIBLE, card.contentView.getVisibility());
    }

    public static byte[] jpeg() {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 40x30 blank bitmap compressed as JPEG at quality 90 gives real image bytes for picture
        // events.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return jpeg.toByteArray();
    }

    /**
     * Draws one stroke, down at 10,10, move to 60,40 and up at 90,50, all at the same time, which
     * produces the note "10,10;60,40;90,50".
     */
    void sign(View pad) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 90, 50, 0));
    }

    @Test
    public void aDrawnSignatureScrollsToItsCardAndOnDoneIsSubmittedWithItsTouchPoints() throws Exception {
        startShift();
        SignatureCard card = (SignatureCard) activity.getWayPointFragment().findActionCard(SIGN);
        // Re-adds task 5 with waypoint status 0, so the waypoint is no longer checked in.
        app.getContentManager().addTask(new Task(new JSONObject(CHECKED_IN.replace("\"status\":2}", "\"status\":0}"))));
        shadowOf(Looper.getMainLooper()).idle();

        sign(card.signatureView);
        // While not checked in, drawing is refused and a toast names TAKE_SIGNATURE.
        assertFalse(card.signatureView.hasSignature());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("TAKE_SIGNATURE"));
        View header = ((ViewGroup) card.contentView.getParent()).getChildAt(0);
        ShadowToast.reset();
        header.performClick();
        // The header click shows the same toast and does not collapse the card.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("TAKE_SIGNATURE"));
        assertEquals(View.VISIBLE, card.contentView.getVisibility());

        // Restoring status 2 makes the header collapse and expand the card again.
        app.getContentManager().addTask(new Task(new JSONObject(CHECKED_IN)));
        shadowOf(Looper.getMainLooper()).idle();
        header.performClick();
        assertEquals(View.GONE, card.contentView.getVisibility());
        header.performClick();
        sign(card.signatureView);
        // Advancing the clock 1.5 s lets delayed work after the stroke finish before done is
        // pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        ((ViewGroup) card.contentView).getChildAt(2).performClick();
        // Done via child 2 clears the pad and uploads the image with action 11 and the stroke
        // points.
        assertFalse(card.signatureView.hasSignature());
        ApiFixture.await(() -> server.imagesByTask.containsKey(5L));
        JsonObject image = server.imagesByTask.get(5L).get(0);
        assertEquals(11, image.get("action_id").getAsLong());
        assertEquals("10,10;60,40;90,50", image.get("note").getAsString());
    }
}
