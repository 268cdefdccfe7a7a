/*
 * Refreshes the driver's deposits on the network executor. It fetches the open and the done
 * deposits, parses each JSON object into a Deposit, and replaces both stored lists with the
 * combined list. It then hands that list to the callback on the main thread. When either fetch
 * gives null, storage stays untouched and the callback gets null.
 */
package evlaria.providers;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import evlaria.connection.http.api.DepositsApi;
import evlaria.content.ResultCallback;
import evlaria.logging.BringgLog;
import evlaria.models.Deposit;
import evlaria.storage.db.DepositStorage;
import evlaria.util.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Fetches the driver's deposits into the deposit storage. */
public class UserDepositsProvider implements DepositsProvider {
    private static final String TAG = "UserDepositsProvider";

    @NonNull
    private final DepositStorage depositStorage;
    @NonNull
    private final DepositsApi depositsApi;
    @NonNull
    private final Executors executors;

    public UserDepositsProvider(@NonNull DepositStorage depositStorage, @NonNull DepositsApi depositsApi,
                                @NonNull Executors executors) {
        this.depositStorage = depositStorage;
        this.depositsApi = depositsApi;
        this.executors = executors;
    }

    @Override
    public void refreshDeposits(@NonNull ResultCallback<List<Deposit>> callback) {
        // Fetching runs off the main thread because fetch makes blocking calls; only the result
        // crosses back.
        executors.network().execute(() -> {
            List<Deposit> deposits = fetch();
            executors.mainThread().execute(() -> callback.onResult(deposits));
        });
    }

    @WorkerThread
    private List<Deposit> fetch() {
        JSONArray open = depositsApi.fetchOpenDeposits();
        JSONArray done = depositsApi.fetchDoneDeposits();
        // Both answers are needed before storage is cleared, so a fetch that fails halfway leaves
        // the stored deposits as they were.
        if (open == null || done == null) {
            BringgLog.warn(TAG, "deposits not fetched, keeping the stored ones");
            return null;
        }
        List<Deposit> deposits = new ArrayList<>();
        for (JSONArray array : new JSONArray[]{open, done}) {
            for (int i = 0; i < array.length(); i++) {
                // Entries that are not JSON objects are skipped rather than failing the whole
                // list.
                JSONObject deposit = array.optJSONObject(i);
                if (deposit != null) {
                    deposits.add(new Deposit(deposit));
                }
            }
        }
        depositStorage.clearOpenDeposits();
        depositStorage.clearDoneDeposits();
        depositStorage.addDeposits(deposits);
        return deposits;
    }
}
