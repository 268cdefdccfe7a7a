// Stand-in for Firebase Remote Config's component registrar: registers RemoteConfigComponent with the app's
// components, built by RegistrarComponentFactory.
package com.google.firebase.remoteconfig;

import android.content.Context;

import androidx.annotation.NonNull;

import app.components.RegistrarComponentFactory;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.Dependency;

import java.util.Collections;
import java.util.List;

public class RemoteConfigRegistrar implements ComponentRegistrar {
    @Override
    @NonNull
    @SuppressWarnings("unchecked")
    public List<Component<?>> getComponents() {
        // Needs only a Context here, whereas Firebase Remote Config's registrar also requires
        // FirebaseApp and Installations among others.
        return Collections.singletonList(Component.builder(RemoteConfigComponent.class)
                .add(Dependency.required(Context.class))
                .factory(RegistrarComponentFactory.REMOTE_CONFIG_INSTANCE)
                .build());
    }

    @NonNull
    public static RemoteConfigComponent create(@NonNull ComponentContainer container) {
        return new RemoteConfigComponent(container.get(Context.class));
    }
}
