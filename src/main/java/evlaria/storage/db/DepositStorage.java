package evlaria.storage.db;

import androidx.annotation.NonNull;

import evlaria.models.Deposit;
import evlaria.models.tasks.Task;

import java.util.List;

/** The driver's cash deposits and the cash tasks they are made of, as kept on the device. */
public interface DepositStorage {
    @NonNull
    List<Deposit> getDoneDeposits();

    @NonNull
    List<Deposit> getOpenDeposits();

    /** Cash tasks whose cash was collected and is not in a done deposit yet. */
    @NonNull
    List<Task> getTasksWithPendingCash();

    /** Tasks with pending cash that no open deposit holds either. */
    @NonNull
    List<Task> getTasksAvailableForDeposit();

    @NonNull
    List<Deposit> getAllDeposits();

    void addDeposits(List<Deposit> depositList);

    void updateDeposit(long depositId, float amount, String notes);

    void clearOpenDeposits();

    void clearDoneDeposits();
}
