package evlaria.content.customer;

import androidx.annotation.NonNull;

import evlaria.content.ResultCallback;
import evlaria.models.Customer;

/** Customers the driver creates or looks up; a null result means none was found or made. */
public interface CustomerActions {
    void createCustomer(@NonNull CreateCustomerRequest request, @NonNull ResultCallback<Customer> callback);

    void searchCustomerByEmail(@NonNull String email, @NonNull ResultCallback<Customer> callback);

    void searchCustomerByPhone(@NonNull String phone, @NonNull ResultCallback<Customer> callback);
}
