// Stand-in for Firebase Crashlytics' CrashlyticsReportPersistence: here only the length of an event file's
// sortable name, "event" and a 10-digit counter.
package com.google.firebase.crashlytics.internal.persistence;

public final class CrashlyticsReportPersistence {
    private CrashlyticsReportPersistence() {}

    public static final int EVENT_NAME_LENGTH = "event".length() + 10;
}
