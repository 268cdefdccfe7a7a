// Stand-in for Google datatransport's PriorityMapping: the Priority stored as an int in the event database.
package com.google.android.datatransport.runtime.util;

import androidx.annotation.NonNull;

import com.google.android.datatransport.Priority;

public final class PriorityMapping {
    private PriorityMapping() {}

    @NonNull
    public static Priority valueOf(int value) {
        Priority[] priorities = Priority.values();
        if (value < 0 || value >= priorities.length) {
            throw new IllegalArgumentException("Unknown Priority for value " + value);
        }
        return priorities[value];
    }

    public static int toInt(@NonNull Priority priority) {
        return priority.ordinal();
    }
}
