// Stand-in for Firebase Performance's component registrar: registers FirebasePerformance with the app's
// components, built by RegistrarComponentFactory.
package com.google.firebase.perf;

import android.content.Context;

import androidx.annotation.NonNull;

import app.components.RegistrarComponentFactory;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.Dependency;

import java.util.Collections;
import java.util.List;

public class FirebasePerfRegistrar implements ComponentRegistrar {
    @Override
    @NonNull
    @SuppressWarnings("unchecked")
    public List<Component<?>> getComponents() {
        // Needs only a Context here, whereas Firebase Performance's registrar also requires
        // FirebaseApp among other components.
        return Collections.singletonList(Component.builder(FirebasePerformance.class)
                .add(Dependency.required(Context.class))
                .factory(RegistrarComponentFactory.PERF_INSTANCE)
                .build());
    }

    @NonNull
    public static FirebasePerformance create(@NonNull ComponentContainer container) {
        return new FirebasePerformance(container.get(Context.class));
    }
}
