package app.components;

import static org.junit.Assert.assertSame;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.perf.FirebasePerfRegistrar;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.remoteconfig.RemoteConfigComponent;
import com.google.firebase.remoteconfig.RemoteConfigRegistrar;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Firebase component factories, run by the components runtime. */
@RunWith(RobolectricTestRunner.class)
public class RegistrarComponentFactoryTest {
    @Test
    public void registrarsBuildTheirComponentsFromTheContainer() {
        Context context = RuntimeEnvironment.getApplication();
        ComponentRuntime runtime = new ComponentRuntime(Runnable::run,
                Arrays.asList(new FirebasePerfRegistrar(), new RemoteConfigRegistrar()),
                Component.of(context, Context.class));
        assertSame(context, runtime.get(FirebasePerformance.class).getContext());
        assertSame(context, runtime.get(RemoteConfigComponent.class).getContext());
    }
}
