package evlaria.content.customer;

import androidx.annotation.NonNull;

import evlaria.connection.http.api.CustomerApi;
import evlaria.util.Executors;

/** Runs the customer requests on the network executor and answers on the main thread. */
public class CustomerActionsExecutor implements CustomerActions {
    public CustomerActionsExecutor(@NonNull CustomerApi api, @NonNull Executors executors) {
    }
}
