/*
 * A producer coroutine over a channel that changes how failures of its child jobs reach it: a
 * child cancelled with ChildCancelledException counts as handled, while any other cause cancels
 * this coroutine and its channel.
 */
package coroutines.flow;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.channels.Channel;
import kotlinx.coroutines.channels.ProducerCoroutine;
import kotlinx.coroutines.flow.internal.ChildCancelledException;

import org.jetbrains.annotations.NotNull;

public final class ChannelProducerCoroutine<T>
        extends ProducerCoroutine<T> {
    @Override
    public boolean childCancelled(@NotNull Throwable cause) {
        // Returning true without cancelling keeps the producer running when a child stops only
        // because of a ChildCancelledException.
        if (cause instanceof ChildCancelledException) return true;
        return cancelImpl$kotlinx_coroutines_core(cause);
    }

    public ChannelProducerCoroutine(@NotNull final CoroutineContext context, @NotNull final Channel<T> channel) {
        super(context, channel);
    }
}
