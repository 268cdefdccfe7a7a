package dispatch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.content.ResultCallback;
import evlaria.providers.CustomerPhoneProvider;

/**
 * Hands the phone number the customer phone provider found to the caller's callback, on the
 * executor it is posted to. The kind is the provider's step that found it.
 */
public final class PhoneResultRunnable implements Runnable {
    @NonNull
    public final CustomerPhoneProvider provider;
    @NonNull
    public final ResultCallback callback;
    @Nullable
    public final String phone;
    public final int kind;

    public PhoneResultRunnable(@NonNull CustomerPhoneProvider provider, @NonNull ResultCallback callback,
                               @Nullable String phone, int kind) {
        this.provider = provider;
        this.callback = callback;
        this.phone = phone;
        this.kind = kind;
    }

    @Override
    public void run() {
        callback.onResult(phone);
    }
}
