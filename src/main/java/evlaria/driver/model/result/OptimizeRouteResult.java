package evlaria.driver.model.result;

import androidx.annotation.NonNull;

import java.util.List;

/** The outcome of a route optimisation: the task ids in their new order, or the failure. */
public abstract class OptimizeRouteResult {
    private OptimizeRouteResult() {
    }

    public static final class Success extends OptimizeRouteResult {
        @NonNull
        private final List<Long> orderedTaskIds;

        public Success(@NonNull List<Long> orderedTaskIds) {
            this.orderedTaskIds = orderedTaskIds;
        }
    }

    public static final class Failure extends OptimizeRouteResult {
    }
}
