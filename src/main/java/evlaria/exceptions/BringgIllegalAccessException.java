package evlaria.exceptions;

import androidx.annotation.NonNull;

/** A feature was used while the configuration keeps it off. */
public class BringgIllegalAccessException extends RuntimeException {
    public BringgIllegalAccessException(@NonNull String message) {
        super(message);
    }
}
