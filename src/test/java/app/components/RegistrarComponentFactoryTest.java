/*
 * Builds a ComponentRuntime from the performance and remote config registrars, with the
 * application context as an extra component. It then checks that both resolved components carry
 * that same context.
 */
package app.components;

import static org.junit.Assert.assertSame;

import android.content.*;

import org.robolectric.*;

import com.google.firebase.components.*;
import com.google.firebase.perf.*;
import com.google.firebase.remoteconfig.*;

import java.util.*;

import org.junit.*;
import org.junit.runner.*;

@RunWith(RobolectricTestRunner.class)
public class RegistrarComponentFactoryTest {
    @Test
    public void registrarsBuildTheirComponentsFromTheContainer() {
        Context context = RuntimeEnvironment.getApplication();
        // Runnable::run as the executor runs any submitted work on the calling thread.
        ComponentRuntime runtime = new ComponentRuntime(Runnable::run,
                Arrays.asList(new FirebasePerfRegistrar(), new RemoteConfigRegistrar()),
                Component.of(context, Context.class));
        assertSame(context, runtime.get(FirebasePerformance.class).getContext());
        assertSame(context, runtime.get(RemoteConfigComponent.class).getContext());
    }
}
