/*
 * A base for RxJava operators that wrap one upstream Flowable. The source is null-checked once at
 * construction and exposed through source(), so other code can walk back to the upstream.
 */
package reactive.operators;

import io.reactivex.Flowable;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.fuseable.HasUpstreamPublisher;

import org.reactivestreams.Publisher;

public abstract class UpstreamFlowable<T, R> extends Flowable<R> implements HasUpstreamPublisher<T> {
    public final Flowable<T> source;

    public UpstreamFlowable(Flowable<T> source) {
        // A null source fails immediately with a NullPointerException whose message is "source is
        // null".
        this.source = ObjectHelper.requireNonNull(source, "source is null");
    }

    @Override
    public final Publisher<T> source() {
        return source;
    }
}
