/*
 * Tests form actions against the server fixture. One test opens FormActivity for a form action,
 * fills its single field and checks both what the server recorded and the waypoint's local notes.
 * The other calls FormViewModel directly and checks its two refusals. setUp logs in and adds TASK
 * without starting the shift, so the first test starts it itself and the second relies on being
 * off shift.
 */
package com.galvoria.client.ui.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

import java.util.*;

import evlaria.actions.*;
import evlaria.connection.http.api.*;
import evlaria.models.configuration.*;
import evlaria.models.enums.*;

import server.*;
import android.app.*;
import com.galvoria.client.*;

@RunWith(RobolectricTestRunner.class)
public class FormViewModelTest extends DriverOnServerTest {
    /**
     * One text field keyed "seal", and the values posted to the server are keyed the same way.
     */
    static final String FORM = "{\"title\":\"Seal check\",\"fields\":[{\"key\":\"seal\",\"control\":\"text_input\",\"type\":1}]}";
    FormViewModel viewModel;
    final List<FormSubmissionResult> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        logIn();
        addTask(TASK);
        // The view model is made through its Factory with the app, and only the second test uses
        // this instance.
        viewModel = new FormViewModel.Factory(app).create(FormViewModel.class);
    }

    /**
     * Action 9 on task 5, waypoint 50, carrying FORM as its payload, with only the TaskAction type
     * changing between tests.
     */
    ActionData action(TaskAction type) {
        return new ActionData(5, 50, 0, new TaskActionItem(9, type, ActionRule.ALLOWED, "Seal", FORM), "g1", null,
                false, null);
    }

    @Test
    public void aFormActionsScreenPostsWhatTheDriverFilledAsTheWaypointsFormNote() throws Exception {
        startShift();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FormActivity screen = openActionScreen(host, FormActivity.class, action(TaskAction.FORM));
        assertEquals("Seal check", screen.getTitle().toString());
        // The form has one field, so the first entry in the field map is the "seal" field.
        screen.getFields().values().iterator().next().setText("A17");
        screen.findViewById(R.id.form_submit).performClick();

        // Waits for both the screen to finish and the server to record the form, since either can
        // come first.
        ApiFixture.await(() -> screen.isFinishing() && server.formsByTask.containsKey(5L));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("A17", server.formsByTask.get(5L).get(0).getAsJsonObject("values").get("seal").getAsString());
        assertEquals(9, server.formsByTask.get(5L).get(0).get("action_id").getAsLong());
        // The submitted value is also kept locally as a note on waypoint 50.
        assertTrue(app.getContentManager().getTaskById(5).getWayPointById(50).getNotes().stream().anyMatch(n -> n.getNote().contains("A17")));
    }

    @Test
    public void offShiftOrAnActionThatIsNoFormIsRefused() {
        // No shift is running, so the form action is refused as NOT_ONLINE and nothing is sent.
        viewModel.init(new FormArguments(action(TaskAction.FORM), null));
        viewModel.submit(app, new FormData(Collections.emptyMap())).observeForever(results::add);
        // Still off shift, the TAKE_NOTE action is refused as INVALID_FORM_ACTION, so the action
        // type is checked before the shift.
        viewModel.init(new FormArguments(action(TaskAction.TAKE_NOTE), null));
        viewModel.submit(app, new FormData(Collections.emptyMap())).observeForever(results::add);

        assertEquals(FormSubmissionResult.ErrorCode.NOT_ONLINE, ((FormSubmissionResult.Error) results.get(0)).error);
        assertEquals(FormSubmissionResult.ErrorCode.INVALID_FORM_ACTION, ((FormSubmissionResult.Error) results.get(1)).error);
        // Neither refusal reaches the server.
        assertTrue(server.formsByTask.isEmpty());
    }
}
