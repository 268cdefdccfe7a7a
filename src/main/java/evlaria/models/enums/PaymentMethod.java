package evlaria.models.enums;

import androidx.annotation.NonNull;

/**
 * How a task is paid, by the server's "payment_method" id. An unknown id gives UNKNOWN.
 */
public enum PaymentMethod {
    UNKNOWN(0),
    CASH(1),
    CREDIT_CARD(2),
    PREPAID(3);

    private final int id;

    PaymentMethod(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    @NonNull
    public static PaymentMethod getById(int id) {
        for (PaymentMethod method : values()) {
            if (method.id == id) {
                return method;
            }
        }
        return UNKNOWN;
    }
}
