package server;

import android.app.*;
import android.content.*;
import android.view.*;
import android.widget.*;

import com.galvoria.client.controllers.*;
import com.galvoria.client.ui.activities.*;
import com.galvoria.client.util.*;
import com.google.gson.*;

import evlaria.*;
import evlaria.account.*;
import evlaria.actions.*;
import evlaria.connection.http.api.*;
import evlaria.connection.http.models.*;
import evlaria.models.*;
import evlaria.models.tasks.*;

import org.json.*;
import org.junit.*;
import org.robolectric.*;

/** The app's SDK client pointed at a fresh server stand-in that knows the driver Dana (id 7). */
public abstract class DriverOnServerTest {
    public static final String TASK = "{\"id\":5,\"status\":1,\"user_id\":7,\"way_points\":[{\"id\":50,\"address\":\"1 Main St\"}]}";
    public ServerStandIn server;
    public BringgApp app;
    public BringgSDKClient client;

    @Before
    public void startServer() throws Exception {
        server = new ServerStandIn(7).start();
        server.addUser(7, "Dana", "dana@example.com", "+14155550100", "1234", "pw");
        app = (BringgApp) RuntimeEnvironment.getApplication();
        client = app.getSDKClientInstance();
        client.setSelectedServerConfig(new ServerConfig(server.url()));
    }

    @After
    public void stopServer() throws Exception {
        ApiFixture.awaitClientIdle(client);
        server.stop();
    }

    /** Logs Dana in by email and waits for the login and its shift sync. */
    public void logIn() throws Exception {
        boolean[] loggedIn = {false};
        client.getLoginApi().loginWithEmail("dana@example.com", "pw", new LoginCallback() {
            @Override public void onLoginSuccess(User user) { loggedIn[0] = true; }
            @Override public void onLoginFailed(LoginError error) { }
        });
        ApiFixture.await(() -> loggedIn[0]);
        ApiFixture.awaitShiftSync(client);
    }

    /** Starts Dana's shift on the server too, so no request of the start is still in the queue, and the app on shift. */
    public void startShift() throws Exception {
        client.startShiftAndNotifyServer(false);
        ApiFixture.await(() -> !server.shifts.isEmpty() && server.shifts.get(0).start > 0 && app.getStateManager().isOnShift());
    }

    /** Fetches the configuration again and waits for the app to take it. */
    public void refreshConfig() throws Exception {
        Object before = app.getConfig();
        client.configurationProvider.updateAppConfigurationFromRemote();
        ApiFixture.await(() -> app.getConfig() != before);
    }

    public TaskActivity openTask(long id) {
        return Robolectric.buildActivity(TaskActivity.class, new Intent(app, TaskActivity.class).putExtra("taskId", id)).setup().get();
    }

    public static TaskListActivity taskList() {
        return Robolectric.buildActivity(TaskListActivity.class).setup().get();
    }

    /** The action's screen, opened from the host the way the task screen opens it. */
    public static <T extends Activity> T openActionScreen(Activity host, Class<T> screen, ActionData action) {
        WayPointActionHandler.startActionActivityForResult(host, action);
        return Robolectric.buildActivity(screen, Shadows.shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
    }

    /** The options menu the activity makes. */
    public static Menu menu(Activity activity) {
        Menu menu = new PopupMenu(activity, null).getMenu();
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    /** A task both the server and the app's memory hold. */
    public Task addTask(String json) throws Exception {
        server.tasks.add(JsonParser.parseString(json).getAsJsonObject());
        Task task = new Task(new JSONObject(json));
        app.getContentManager().addTask(task);
        return task;
    }
}
