// Stand-in for Firebase Crashlytics' StaticSessionData: the app, OS and device facts fixed for a session.
package com.google.firebase.crashlytics.internal.model;

public final class StaticSessionData {
}
