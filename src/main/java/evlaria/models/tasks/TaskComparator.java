package evlaria.models.tasks;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Comparator;

/**
 * Orders tasks by the time they are due or by their distance from the driver's last location.
 * Tasks with no time (or, without a location, no distance) come last.
 */
public final class TaskComparator implements Comparator<Task> {

    @NonNull
    public final SortType sortType;
    public final boolean isAscending;
    public final boolean isValidTimeToArrival;
    public final boolean sortByWeight;
    @Nullable
    public final Location location;

    public TaskComparator(@NonNull SortType sortType, @Nullable Location location) {
        this(sortType, true, location);
    }

    public TaskComparator(@NonNull SortType sortType, boolean isAscending, @Nullable Location location) {
        this(sortType, isAscending, true, false, location);
    }

    public TaskComparator(@NonNull SortType sortType, boolean isAscending, boolean isValidTimeToArrival,
                          boolean sortByWeight, @Nullable Location location) {
        this.sortType = sortType;
        this.isAscending = isAscending;
        this.isValidTimeToArrival = isValidTimeToArrival;
        this.sortByWeight = sortByWeight;
        this.location = location;
    }

    /**
     * Lower priority values come first; equal priorities keep the lower task id first.
     */
    public static int compareByPriority(@NonNull Task first, @NonNull Task second) {
        int byPriority = Long.compare(first.getPriority(), second.getPriority());
        return byPriority != 0 ? byPriority : Long.compare(first.getId(), second.getId());
    }

    @Override
    public int compare(Task first, Task second) {
        if (sortByWeight) {
            int byPriority = Long.compare(first.getPriority(), second.getPriority());
            if (byPriority != 0) {
                return byPriority;
            }
        }
        int result;
        if (sortType == SortType.DISTANCE) {
            result = compareKnownFirst(distanceTo(first) + 1, distanceTo(second) + 1);
        } else if (isValidTimeToArrival) {
            result = compareKnownFirst(first.getTimeWillBeLateIfNotStarted(), second.getTimeWillBeLateIfNotStarted());
        } else {
            result = Long.compare(first.getTimeWillBeLateIfNotStarted(), second.getTimeWillBeLateIfNotStarted());
        }
        if (result == 0) {
            result = Long.compare(first.getId(), second.getId());
        }
        return isAscending ? result : -result;
    }

    /** Values of 0 or less are unknown and sort after the known ones. */
    private static int compareKnownFirst(double first, double second) {
        boolean firstKnown = first > 0;
        boolean secondKnown = second > 0;
        if (firstKnown != secondKnown) {
            return firstKnown ? -1 : 1;
        }
        return Double.compare(first, second);
    }

    /** Meters from the location to the task's first waypoint not done yet; -1 when unknown. */
    private double distanceTo(@NonNull Task task) {
        if (location == null) {
            return -1;
        }
        for (Waypoint waypoint : task.getWayPoints()) {
            if (!waypoint.isDone()) {
                float[] results = new float[1];
                Location.distanceBetween(location.getLatitude(), location.getLongitude(), waypoint.getLat(), waypoint.getLng(), results);
                return results[0];
            }
        }
        return -1;
    }
}
