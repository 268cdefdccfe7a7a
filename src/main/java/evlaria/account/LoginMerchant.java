package evlaria.account;

import androidx.annotation.NonNull;

/** The merchant a driver chose to log in to. */
public class LoginMerchant {
    public final long id;
    @NonNull
    public final String name;

    public LoginMerchant(long id, @NonNull String name) {
        this.id = id;
        this.name = name;
    }
}
