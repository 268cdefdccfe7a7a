/*
 * onApiError turns a failed response's status and path into at most one recovery step, then
 * forwards the same ResponseData to the app's callback. The error callback and task fetcher can be
 * set or cleared from any thread, since both are volatile. Each is copied into a local before its
 * null check, so a concurrent clear cannot null it between the check and the call. The logout and
 * the app callback are posted to the main thread. A fetch or location update runs on the calling
 * thread.
 */
package evlaria.connection.http.callbacks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.ErrorCallback;
import evlaria.SDKExecutors;
import evlaria.account.LogoutApi;
import evlaria.connection.http.models.WrappedResponse;
import evlaria.content.polling.TaskFetcher;
import evlaria.location.LocationManagerProvider;
import evlaria.logging.BringgLog;
import evlaria.models.ResponseData;

/**
 * Where the API managers report a failed request. A 401 logs out, the server having ended the
 * session; a rejected task request fetches the task again; a rejected location report renews the
 * location request; every error then reaches the app's error callback on the main thread.
 */
public class BringgHttpErrorCallBack implements ErrorCallback {
    public static final String TAG = "BringgHttpErrorCallBack";

    @NonNull
    public final LogoutApi logoutApi;
    @NonNull
    public final LocationManagerProvider locationManagerProvider;
    @NonNull
    public final SDKExecutors executors;
    @Nullable
    private volatile ErrorCallback errorCallback;
    @Nullable
    private volatile TaskFetcher taskFetcher;

    public BringgHttpErrorCallBack(@NonNull LogoutApi logoutApi,
                                   @NonNull LocationManagerProvider locationManagerProvider,
                                   @NonNull SDKExecutors executors) {
        this.logoutApi = logoutApi;
        this.locationManagerProvider = locationManagerProvider;
        this.executors = executors;
    }

    public void setErrorCallback(@Nullable ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    public void setTaskFetcher(@Nullable TaskFetcher taskFetcher) {
        this.taskFetcher = taskFetcher;
    }

    @Override
    public void onApiError(@NonNull ResponseData responseData) {
        WrappedResponse response = responseData.getResponse();
        // A missing response counts as status 0, which matches no branch below, so only the app
        // callback hears of it.
        int status = response == null ? 0 : response.getStatusCode();
        String path = responseData.getPath();
        BringgLog.warn(TAG, "api error, path=" + path + ", status=" + status);
        if (status == 401) {
            executors.mainThread().execute(logoutApi::onHttpError401);
        } else if (status >= 400 && status < 500) {
            long taskId = taskIdOf(path);
            TaskFetcher fetcher = taskFetcher;
            if (taskId > 0 && fetcher != null) {
                fetcher.fetchTask(taskId);
            } else if (path.startsWith("/locations")) {
                locationManagerProvider.updateLocationRequest();
            }
        }
        // Reached for every status, 401 included, so the app is told after the logout has been
        // posted.
        ErrorCallback callback = errorCallback;
        if (callback != null) {
            executors.mainThread().execute(() -> callback.onApiError(responseData));
        }
    }

    /** The task id of a "/tasks/{id}..." path, 0 for any other path. */
    private static long taskIdOf(@NonNull String path) {
        // "/tasks/42?x=1" splits into "", "tasks", "42", "x=1", so the leading empty segment puts
        // "tasks" at index 1 and the id 42 at index 2. "/tasks" or "/tasks/" leaves only two
        // segments and gives 0, and "/tasks/abc" fails to parse and gives 0.
        String[] segments = path.split("[/?]");
        if (segments.length > 2 && segments[1].equals("tasks")) {
            try {
                return Long.parseLong(segments[2]);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }
}
