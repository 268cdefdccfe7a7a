/*
 * Holds a customer's name, phone and email and builds the Gson body for creating that customer.
 */
package evlaria.content.customer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;

/** A new customer to create: name, phone and email. */
public class CreateCustomerRequest {
    @NonNull
    public final String name;
    @Nullable
    public final String phone;
    @Nullable
    public final String email;

    public CreateCustomerRequest(@NonNull String name, @Nullable String phone, @Nullable String email) {
        this.name = name;
        this.phone = phone;
        this.email = email;
    }

    @NonNull
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("name", name);
        // A null phone or email is left out rather than written as a JSON null. For example, name
        // "A" with only an email gives {"name":"A","email":...}.
        if (phone != null) {
            json.addProperty("phone", phone);
        }
        if (email != null) {
            json.addProperty("email", email);
        }
        return json;
    }
}
