/*
 * Tests NoteActionsExecutor on task 1 with one checked-in way point 10, saved in the fixture's
 * database and held as an in-memory Task that the TaskProvider proxy returns. Each test submits an
 * image, a form, a note or a done action, waits for the background work, and checks three places.
 * These are what the server received, the way point's notes or done questions in memory, and the
 * task JSON in the database. The results list collects every NoteResult in arrival order.
 */
package evlaria.tasks;

import static org.junit.Assert.*;

import android.graphics.*;
import android.os.*;

import evlaria.actions.*;
import evlaria.connection.http.api.*;
import evlaria.content.*;
import evlaria.content.actions.*;
import evlaria.controllers.*;
import evlaria.controllers.task.*;
import evlaria.driver.model.result.*;
import evlaria.models.*;
import evlaria.models.configuration.*;
import evlaria.models.enums.*;
import evlaria.models.tasks.*;
import evlaria.providers.*;
import evlaria.storage.content.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class NoteActionsExecutorTest {
    @Rule
    public ApiFixture fx = new ApiFixture();
    SdkDbStorage db;
    Task task;
    final List<NoteResult> results = new ArrayList<>();
    NoteActionsExecutor notes;

    @Before
    public void setUp() throws Exception {
        db = fx.db();
        JSONObject json = new JSONObject().put("id", 1).put("user_id", 7).put("status", Task.STATUS_ASSIGNED)
                .put("way_points", new JSONArray().put(new JSONObject().put("id", 10).put("status", Waypoint.STATUS_CHECKED_IN)));
        db.saveTask(1, json);
        task = new Task(json);
        // The proxy answers only getTaskById with id 1, returning the very object the tests
        // inspect; any other method or id gets null.
        TaskProvider tasks = ApiFixture.proxy(TaskProvider.class, (p, m, a) -> m.getName().equals("getTaskById") && (Long) a[0] == 1 ? task : null);
        ConfigProvider config = () -> new Configuration(new JSONObject());
        TaskStorageHandler storage = new TaskStorageHandler(db, new SdkTaskSerializer(tasks, db), () -> db, Looper.getMainLooper());
        notes = new NoteActionsExecutor(fx.context, config, () -> true, tasks, new TaskChangedListener() {
                    public void onTaskChanged(Task t) { }
                    public void onTasksChanged(Collection<? extends Task> t) { }
                }, fx.api, fx.api, storage,
                () -> new User(7, "Dan", null, null, null), new ImageStorage(fx.context, config, "Bringg", fx.executors),
                new TaskActionsProvider(config, () -> true, new ClusterTaskActionsProvider(config, tasks)), fx.executors);
    }

    /**
     * Every action targets task 1 and way point 10 with item id 5, so DoneQuestion(5, 0, 10) below
     * is the action's own entry.
     */
    ActionData action(TaskAction type, QuestionResult... answers) {
        return new ActionData(1, 10, 0, new TaskActionItem(5, type, ActionRule.ALLOWED, "t"), null, null, false, null,
                false, Arrays.asList(answers));
    }

    Collection<NoteData> wayPointNotes() {
        return task.getWayPointById(10).getNotes();
    }

    /**
     * Reads the way point's array under the key from the task JSON in the database, giving an
     * empty array when the key is absent.
     */
    JSONArray stored(String key) throws Exception {
        ApiFixture.await(() -> false);
        JSONArray array = db.getTaskJson(1).getJSONArray("way_points").getJSONObject(0).optJSONArray(key);
        return array == null ? new JSONArray() : array;
    }

    @Test
    public void signatureUploadReplacesLocalNote() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        notes.submitImage(action(TaskAction.TAKE_SIGNATURE), ImageType.SIGNATURE, bitmap, "Dan", null, null, results::add);
        // Waits for a result and for every note id to turn positive, meaning the locally made note
        // was replaced by the uploaded one.
        ApiFixture.await(() -> !results.isEmpty() && wayPointNotes().stream().allMatch(n -> n.getId() > 0));
        assertNull(results.get(0).error);
        assertEquals(1, fx.server.imagesByTask.get(1L).size());
        NoteData note = wayPointNotes().iterator().next();
        assertEquals(NoteType.SIGNATURE, note.getType());
        // The note now carries the id the server gave the image, and the stored JSON holds the
        // same id.
        assertEquals(fx.server.imagesByTask.get(1L).get(0).get("id").getAsLong(), note.getId());
        assertEquals(note.getId(), stored("notes").getJSONObject(0).getLong("id"));
    }

    @Test
    public void formValuesBecomeServerFormNote() throws Exception {
        // The form values go to the server's form record and also become the note's text as JSON.
        notes.createForm(1, 10, 0, 5, new JSONObject().put("name", "Ana"), "g1", null);
        ApiFixture.await(() -> wayPointNotes().stream().anyMatch(n -> n.getId() > 0));
        assertEquals("Ana", fx.server.formsByTask.get(1L).get(0).getAsJsonObject("values").get("name").getAsString());
        NoteData note = wayPointNotes().iterator().next();
        assertEquals(NoteType.FORM, note.getType());
        assertEquals("Ana", new JSONObject(note.getNote()).getString("name"));
        assertEquals(1, stored("notes").length());
    }

    @Test
    public void savedNoteIsStoredLocallyAndRemoved() throws Exception {
        // The note gets a negative id, -3, and the in-memory way point holds it right after
        // saveNote returns.
        NoteData note = new NoteData(-3, NoteType.TEXT, action(TaskAction.TAKE_NOTE), 7, "kept", "Dan");
        notes.saveNote(note, 1, results::add);
        assertEquals(1, wayPointNotes().size());
        assertEquals("kept", stored("notes").getJSONObject(0).getString("note"));

        notes.removeNote(1, 10, -3, results::add);
        assertNull(results.get(1).error);
        assertTrue(wayPointNotes().isEmpty());
        assertEquals(0, stored("notes").length());
        // The same removal aimed at task 2 reports TASK_NOT_FOUND.
        notes.removeNote(2, 10, -3, results::add);
        assertEquals(NoteResult.Error.TASK_NOT_FOUND, results.get(2).error);
    }

    @Test
    public void actionAndItsQuestionAreMarkedDone() throws Exception {
        // Marking the action done with an answer to question 77 records two done questions, one
        // for action item 5 and one for question 77, both on way point 10.
        notes.markDoneAction(action(TaskAction.ASK_QUESTION, new QuestionResult(77, "yes")));
        Collection<DoneQuestion> done = task.getWayPointById(10).getDoneQuestions();
        assertTrue(done.contains(new DoneQuestion(5, 0, 10)));
        assertTrue(done.contains(new DoneQuestion(77, 0, 10)));
        ApiFixture.await(() -> fx.server.answersByTask.containsKey(1L));
        assertEquals(77, fx.server.answersByTask.get(1L).get(0).getAsJsonArray("answers").get(0)
                .getAsJsonObject().get("question_id").getAsLong());
        assertEquals(2, stored("done_questions").length());
        // Parsing the stored way point back into a Waypoint shows both done questions survive
        // serialization.
        assertEquals(2, new Waypoint(db.getTaskJson(1).getJSONArray("way_points").getJSONObject(0), 1).getDoneQuestions().size());
    }
}
