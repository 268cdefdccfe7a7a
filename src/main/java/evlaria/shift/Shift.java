/*
 * Holds one driver shift as start and end times in epoch milliseconds, a completed-task count, an
 * id and a different-device flag. It is built locally, from stored values or from a server JSON
 * object. A time of 0 means unset: a shift is on only when it has a start and no end, and every
 * other state counts as off. toString writes the fields back under the server's key names, and
 * serializeToDB turns them into ContentValues with zero times left out. Equality and hashing use
 * the id, both times and the task count, but not the different-device flag.
 */
package evlaria.shift;

import android.content.ContentValues;

import androidx.annotation.NonNull;

import evlaria.util.TimeUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class Shift
{
    public long startTime = 0;
    public long endTime = 0;
    public int tasksCompleted = 0;
    public long id;
    public boolean differentDevice;

    public Shift() {
    }

    /**
     * Stamps the start at construction, so the new instance is on until end() is called.
     */
    public Shift(long id) {
        this.id = id;
        this.startTime = System.currentTimeMillis();
    }

    public Shift(long id, long startTime, long endTime, int tasksCompleted) {
        this.id = id;
        this.startTime = startTime;
        this.endTime = endTime;
        this.tasksCompleted = tasksCompleted;
    }

    /**
     * A missing key makes optString return an empty string, and a JSON null makes it return the
     * text of JSONObject.NULL, so in either case the time stays 0. tasksCompleted is the length of
     * the tasks array, not anything read from its entries.
     */
    public Shift(@NonNull JSONObject shiftJSON) {
        id = shiftJSON.optLong("id");
        String startShift = shiftJSON.optString("start_shift");
        boolean hasStartShift = !startShift.isEmpty()
                && !startShift.equals(JSONObject.NULL.toString());

        startTime = hasStartShift ? TimeUtil.getTimeFromServerDateString(startShift) : 0;

        String endShift = shiftJSON.optString("end_shift");
        boolean hasEndShift = !endShift.isEmpty()
                && !endShift.equals(JSONObject.NULL.toString());

        endTime = hasEndShift ? TimeUtil.getTimeFromServerDateString(endShift) : 0;

        JSONArray tasks = shiftJSON.optJSONArray("tasks");
        if(tasks != null){
            tasksCompleted = tasks.length();
        }

        differentDevice = shiftJSON.optBoolean("different_device_id", false);
    }

    public long getId() {
        return id;
    }

    public long getStart() {
        return startTime;
    }

    public long getEnd() {
        return endTime;
    }

    /**
     * An open shift is measured up to now. For example, start 1000 and end 4000 gives 3000; with
     * end 0 the result is the current time minus 1000.
     */
    public long getDuration() {
        long time = endTime > 0 ? endTime : System.currentTimeMillis();
        return time - startTime;
    }

    /**
     * Gives elapsed time for an on shift and end minus start for a finished one. It returns 0 when
     * the start is unset or the end is not after the start; for example, start 1000 and end 1000
     * gives 0.
     */
    public long getTimeFromStart()
    {
        long time = System.currentTimeMillis();
        // For the on case, time stays as the current time.
        if(isOn()){
        }else if(startTime > 0 && endTime > startTime){
            time = endTime;
        }else{
            return 0;
        }

        return time - startTime;
    }

    public int getTasksCompleted() {
        return tasksCompleted;
    }

    public boolean isOn() {
        return startTime > 0 && endTime == 0;
    }

    public boolean isOff(){
        return !isOn();
    }

    /**
     * An existing start time is kept, so a second call does not reset it.
     */
    public void start() {
        if(startTime == 0) {
            startTime = System.currentTimeMillis();
        }
    }

    /**
     * Overwrites any earlier end time; a shift whose startTime is 0 stays off afterwards.
     */
    public void end() {
        endTime = System.currentTimeMillis();
    }

    @Override
    @NonNull
    public String toString() {
        StringBuilder sb = new StringBuilder("{");

        String startDateTime = startTime > 0 ? '"' + TimeUtil.getDateAsServerFormat(startTime) + '"' : "0";
        String endDateTime = endTime > 0 ? '"' + TimeUtil.getDateAsServerFormat(endTime) + '"' : "0";

        sb.append("id: ").append(id).append(",");
        sb.append("start_shift: ").append(startDateTime).append(",");
        sb.append("end_shift: ").append(endDateTime).append(",");
        // The count is written as an array of that many placeholder entries, so the JSON
        // constructor would read the same count back from the array's length.
        JSONArray tasks = new JSONArray();
        for (int i = 0; i < tasksCompleted; i++) {
            tasks.put(1);
        }
        sb.append("tasks: ").append(tasks);
        sb.append("}");
        return sb.toString();
    }

    public ContentValues serializeToDB(){
        ContentValues values = new ContentValues();
        values.put("id",id);
        // Zero times are omitted rather than written as 0, so a reader of these values finds the
        // key absent.
        if(startTime != 0)
        {
            values.put("start_time",startTime);
        }
        if(endTime != 0)
        {
            values.put("ended_at",endTime);
        }
        values.put("total_tasks",tasksCompleted);

        return values;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Shift shift = (Shift) o;

        return !(
                id != shift.id
                || startTime != shift.startTime
                || tasksCompleted != shift.tasksCompleted
                || endTime != shift.endTime
        );
    }

    @Override
    public int hashCode() {
        // Each long is folded into an int by xoring its high and low halves, and the same four
        // fields that equals compares are combined.
        int result = (int) (startTime ^ (startTime >>> 32));
        result = 31 * result + (int) (endTime ^ (endTime >>> 32));
        result = 31 * result + tasksCompleted;
        result = 31 * result + (int) (id ^ (id >>> 32));
        return result;
    }
}
