package evlaria.util.event;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import kotlin.jvm.functions.Function1;

/** Hands the content of each {@link Event} to the handler once; events already handled are skipped. */
public class EventObserver<T> implements Observer<Event<T>> {
    @NonNull
    private final Function1<? super T, ?> onEventUnhandledContent;

    public EventObserver(@NonNull Function1<? super T, ?> onEventUnhandledContent) {
        this.onEventUnhandledContent = onEventUnhandledContent;
    }

    @Override
    public void onChanged(@Nullable Event<T> event) {
        if (event == null) {
            return;
        }
        T content = event.getContentIfNotHandled();
        if (content != null) {
            onEventUnhandledContent.invoke(content);
        }
    }
}
