/*
 * A scope coroutine that resumes the given continuation and changes how child failures reach it:
 * ChildCancelledException counts as handled, and any other cause cancels the scope.
 */
package coroutines.flow;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.flow.internal.ChildCancelledException;
import kotlinx.coroutines.internal.ScopeCoroutine;

import org.jetbrains.annotations.NotNull;

public final class FlowScopeCoroutine<T> extends ScopeCoroutine<T> {
    @Override
    public boolean childCancelled(@NotNull Throwable cause) {
        // A true return tells the failing child the cause was handled, so the scope itself does
        // not cancel.
        if (cause instanceof ChildCancelledException) return true;
        return cancelImpl$kotlinx_coroutines_core(cause);
    }

    public FlowScopeCoroutine(@NotNull final CoroutineContext context, @NotNull final Continuation<? super T> uCont) {
        super(context, uCont);
    }
}
