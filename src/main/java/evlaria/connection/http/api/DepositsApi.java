package evlaria.connection.http.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import evlaria.connection.http.callbacks.ResponseCallback;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** The driver's cash deposits: open and done lists, the next amounts, and submitting one. */
public interface DepositsApi {
    @WorkerThread
    @Nullable
    JSONArray fetchOpenDeposits();

    @WorkerThread
    @Nullable
    JSONArray fetchDoneDeposits();

    @WorkerThread
    @Nullable
    JSONObject fetchNextDepositAmounts();

    void submitDeposit(long depositId, float amount, @NonNull List<Long> taskIds, byte[] image,
                       @NonNull ResponseCallback callback);
}
