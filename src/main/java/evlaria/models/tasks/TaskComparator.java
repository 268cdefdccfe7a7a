package evlaria.models.tasks;

import androidx.annotation.NonNull;

public final class TaskComparator {

    private TaskComparator() {
    }

    /**
     * Lower priority values come first; equal priorities keep the lower task id first.
     */
    public static int compareByPriority(@NonNull Task first, @NonNull Task second) {
        int byPriority = Long.compare(first.getPriority(), second.getPriority());
        return byPriority != 0 ? byPriority : Long.compare(first.getId(), second.getId());
    }
}
