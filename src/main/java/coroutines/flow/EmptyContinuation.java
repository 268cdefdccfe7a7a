/*
 * A continuation with the empty coroutine context that discards whatever it is resumed with, for
 * starting suspend calls whose outcome is not awaited.
 */
package coroutines.flow;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import org.jetbrains.annotations.NotNull;

public final class EmptyContinuation implements Continuation<Object> {
    public static final EmptyContinuation instance;
    @NotNull
    public static final CoroutineContext context;


    @Override
    @NotNull
    public CoroutineContext getContext() {
        return context;
    }

    /**
     * Both success and failure results are dropped, so an exception delivered here is neither
     * rethrown nor logged.
     */
    @Override
    public void resumeWith(@NotNull Object result) {
    }

    public EmptyContinuation() {
    }

    static {
        instance = new EmptyContinuation();
        context = EmptyCoroutineContext.INSTANCE;
    }
}
