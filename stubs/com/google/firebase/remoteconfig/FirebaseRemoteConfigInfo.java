// Stand-in for Firebase Remote Config's FirebaseRemoteConfigInfo: the outcome and time of the last fetch.
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigInfo {
}
