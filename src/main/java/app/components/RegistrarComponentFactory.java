/*
 * Hands the Firebase components framework one of two registrar create calls from a single factory
 * class, choosing which by an int fixed at construction. The two shared static instances use type
 * 0 for Performance Monitoring and type 1 for Remote Config.
 */
package app.components;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.perf.FirebasePerfRegistrar;
import com.google.firebase.remoteconfig.RemoteConfigRegistrar;

public final class RegistrarComponentFactory implements ComponentFactory {


    public final int type;

    public RegistrarComponentFactory(int type) {
        this.type = type;
    }

    public static final RegistrarComponentFactory PERF_INSTANCE = new RegistrarComponentFactory(0);
    public static final RegistrarComponentFactory REMOTE_CONFIG_INSTANCE = new RegistrarComponentFactory(1);

    @Override
    public final Object create(ComponentContainer componentContainer) {
        switch (this.type) {
            case 0:
                return FirebasePerfRegistrar.create(componentContainer);
            // Any type other than 0 lands here, not just 1.
            default:
                return RemoteConfigRegistrar.create(componentContainer);
        }
    }
}
