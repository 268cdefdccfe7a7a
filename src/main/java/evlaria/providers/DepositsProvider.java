package evlaria.providers;

import androidx.annotation.NonNull;

import evlaria.content.ResultCallback;
import evlaria.models.Deposit;

import java.util.List;

/** The driver's deposits as the server has them. */
public interface DepositsProvider {
    /** Replaces the stored deposits with the server's open and done ones; null to the callback on failure. */
    void refreshDeposits(@NonNull ResultCallback<List<Deposit>> callback);
}
