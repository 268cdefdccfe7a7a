package evlaria.connection.http.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import evlaria.connection.http.callbacks.ResponseCallback;
import evlaria.driver.model.result.TakeOwnershipResult;
import evlaria.models.Scan;

/** Scan reports: barcode scans, serial assignment, OCR images, unloads and taking ownership. */
public interface ScanApi {
    void assignScan(long taskId, long wayPointId, long taskInventoryId, @NonNull String scanString, boolean isManual);

    void scan(@NonNull Scan scan, @Nullable String scanType, @Nullable ResponseCallback callback);

    void ocr(long taskId, long wayPointId, @NonNull String scanString, @NonNull byte[] image);

    void unload(long taskId, long wayPointId, @NonNull String scanString, long inventoryId);

    @NonNull
    LiveData<TakeOwnershipResult> takeOwnershipOnScan(@NonNull String scanString);
}
