/*
 * Declares the blocking customer calls: creating a customer from a request object and looking one
 * up by email or by phone. Each method is marked for worker threads and may return null, so
 * callers run it off the main thread and handle a missing customer.
 */
package evlaria.connection.http.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import evlaria.content.customer.CreateCustomerRequest;

import org.json.JSONObject;

/**
 * CustomerApiManager implements these calls by building request paths and reading the server JSON,
 * and it returns null both for failed requests and for bodies without a customer.
 */
public interface CustomerApi {

    // =================================================================================================================
    // Create customer
    // =================================================================================================================
    @WorkerThread
    @Nullable
    JSONObject createCustomer(@NonNull CreateCustomerRequest request);

    // =================================================================================================================
    // Search customer by email
    // =================================================================================================================
    @WorkerThread
    @Nullable
    JSONObject searchCustomerByEmail(@NonNull String email);

    // =================================================================================================================
    // Search customer by phone
    // =================================================================================================================
    @WorkerThread
    @Nullable
    JSONObject searchCustomerByPhone(@NonNull String phone);


}
