package evlaria.content.customer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.connection.http.api.CustomerApi;
import evlaria.content.ResultCallback;
import evlaria.logging.BringgLog;
import evlaria.models.Customer;
import evlaria.util.Executors;

import org.json.JSONObject;

/** Runs the customer requests on the network executor and answers on the main thread. */
public class CustomerActionsExecutor implements CustomerActions {
    private static final String TAG = "CustomerActionsExecutor";

    @NonNull
    private final CustomerApi api;
    @NonNull
    private final Executors executors;

    public CustomerActionsExecutor(@NonNull CustomerApi api, @NonNull Executors executors) {
        this.api = api;
        this.executors = executors;
    }

    @Override
    public void createCustomer(@NonNull CreateCustomerRequest request, @NonNull ResultCallback<Customer> callback) {
        executors.network().execute(() -> answer(api.createCustomer(request), callback));
    }

    @Override
    public void searchCustomerByEmail(@NonNull String email, @NonNull ResultCallback<Customer> callback) {
        executors.network().execute(() -> answer(api.searchCustomerByEmail(email), callback));
    }

    @Override
    public void searchCustomerByPhone(@NonNull String phone, @NonNull ResultCallback<Customer> callback) {
        executors.network().execute(() -> answer(api.searchCustomerByPhone(phone), callback));
    }

    private void answer(@Nullable JSONObject json, @NonNull ResultCallback<Customer> callback) {
        if (json == null) {
            BringgLog.warn(TAG, "no customer in the server's answer");
        }
        final Customer customer = json == null ? null : new Customer(json);
        executors.mainThread().execute(() -> callback.onResult(customer));
    }
}
