// Stand-in for Firebase Performance's entry class: the performance component of one app.
package com.google.firebase.perf;

import android.content.Context;

import androidx.annotation.NonNull;

public class FirebasePerformance {
    private final Context context;

    public FirebasePerformance(@NonNull Context context) {
        this.context = context;
    }

    @NonNull
    public Context getContext() {
        return context;
    }
}
