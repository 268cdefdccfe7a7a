/*
 * Holds a customer's id, name and optional phone, built directly or from a server JSON object, and
 * compares customers by all three fields.
 */
package evlaria.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.Objects;

import org.json.JSONObject;

/**
 * A customer of a task or waypoint: "id", "name", "phone".
 */
public class Customer implements Serializable {

    private final long id;
    @NonNull
    private final String name;
    @Nullable
    private final String phone;

    public Customer(long id, @NonNull String name, @Nullable String phone) {
        this.id = id;
        this.name = name;
        this.phone = phone;
    }

    public Customer(@NonNull JSONObject json) {
        // A missing "id" becomes 0 and a missing "name" becomes an empty string; "phone" is null
        // both when absent and when it holds JSON null, so a JSON null is not turned into text.
        this(json.optLong("id"), json.optString("name"),
                json.isNull("phone") ? null : json.optString("phone", null));
    }

    public long getId() {
        return id;
    }

    @NonNull
    public String getName() {
        return name;
    }

    @Nullable
    public String getPhone() {
        return phone;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Customer customer = (Customer) o;
        // phone goes through Objects.equals because it may be null; name is non-null by contract
        // and can use equals directly.
        return id == customer.id && name.equals(customer.name) && Objects.equals(phone, customer.phone);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, phone);
    }
}
