// Stand-in for Firebase Crashlytics' StaticSessionData (com.google.firebase:firebase-crashlytics, internal):
// the app, OS and device facts fixed for a session.
package com.google.firebase.crashlytics.internal.model;

public final class StaticSessionData {
}
