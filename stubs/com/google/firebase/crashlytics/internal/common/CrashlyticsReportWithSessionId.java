// Stand-in for Firebase Crashlytics' CrashlyticsReportWithSessionId: a report to send and the session it
// belongs to.
package com.google.firebase.crashlytics.internal.common;

public final class CrashlyticsReportWithSessionId {
}
