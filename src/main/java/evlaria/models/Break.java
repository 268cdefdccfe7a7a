/*
 * Reads a break from its server JSON, keeps that JSON, and turns the planned and actual start and
 * end times into long values where 0 means absent. isStarted and isEnded depend only on the actual
 * times.
 */
package evlaria.models;

import androidx.annotation.NonNull;

import evlaria.util.TimeUtil;

import org.json.JSONObject;

/**
 * A break in the driver's day, between the tasks.
 */
public class Break {
    private final long id;
    @NonNull
    private final String title;
    private final long startTime;
    private final long endTime;
    private final long startedAt;
    private final long endedAt;
    @NonNull
    private final JSONObject json;

    public Break(@NonNull JSONObject json) {
        this.json = json;
        id = json.optLong("id");
        title = json.optString("title");
        startTime = time(json, "start_time");
        endTime = time(json, "end_time");
        startedAt = time(json, "started_at");
        endedAt = time(json, "ended_at");
    }

    private static long time(@NonNull JSONObject json, @NonNull String key) {
        // A JSON null or a missing key gives 0; any other value goes through the server date
        // parser.
        return json.isNull(key) ? 0 : TimeUtil.getTimeFromServerDateString(json.optString(key));
    }

    public long getId() {
        return id;
    }

    @NonNull
    public String getTitle() {
        return title;
    }

    public boolean isStarted() {
        // In progress means started and not yet ended; a break with an end but no start counts as
        // ended, not started.
        return startedAt > 0 && endedAt == 0;
    }

    public boolean isEnded() {
        return endedAt > 0;
    }
}
