/*
 * Wraps the delivery-block requests of ApiManager. Each answer is parsed from JSON in a
 * ResultDelivery subclass and then posted to the app's Callback on the main thread. Assign and
 * unassign share one parser that expects a "delivery_block" object, and the list parser reads a
 * "delivery_blocks" array. Errors take the same main-thread path to onFailure. The invite report
 * sends only, and gives no answer back.
 */
package evlaria.contents;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import evlaria.connection.http.api.ApiManager;
import evlaria.connection.http.callbacks.ResponseCallback;
import evlaria.logging.BringgLog;
import evlaria.models.DeliveryBlock;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Delivery blocks: the list the driver may join, joining and leaving one, and the answer to an invite. */
public class DeliveryBlocksProvider {
    private static final String TAG = "DeliveryBlocksProvider";

    @NonNull
    private final ApiManager apiManager;
    @NonNull
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DeliveryBlocksProvider(@NonNull ApiManager apiManager) {
        this.apiManager = apiManager;
    }

    public void assignToDeliveryBlock(long deliveryBlockId, @NonNull Callback<DeliveryBlock> callback) {
        // Assign and unassign differ only in the action string.
        apiManager.updateDeliveryBlockAssignment(deliveryBlockId, "assign", blockCallback(callback));
    }

    public void unassignToDeliveryBlock(long deliveryBlockId, @NonNull Callback<DeliveryBlock> callback) {
        apiManager.updateDeliveryBlockAssignment(deliveryBlockId, "unassign", blockCallback(callback));
    }

    public void getDeliveryBlocks(@NonNull Callback<List<DeliveryBlock>> callback) {
        apiManager.getDeliveryBlocks(new ResultDelivery<List<DeliveryBlock>>(callback) {
            @Override
            public void onSuccess(JSONObject response) {
                List<DeliveryBlock> blocks = new ArrayList<>();
                // A missing array gives an empty list, delivered as a success, and entries that
                // are not objects are skipped.
                JSONArray array = response.optJSONArray("delivery_blocks");
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject block = array.optJSONObject(i);
                    if (block != null) {
                        blocks.add(new DeliveryBlock(block));
                    }
                }
                deliver(blocks);
            }
        });
    }

    public void reportAnalyticsDeliveryBlocksInvite(long deliveryBlockId, boolean enableNotify) {
        BringgLog.info(TAG, "delivery block invite answered, id=" + deliveryBlockId + ", notify=" + enableNotify);
        // Nothing reports back whether the server took the invite answer.
        apiManager.reportDeliveryBlockInvite(deliveryBlockId, enableNotify);
    }

    @NonNull
    private ResponseCallback blockCallback(@NonNull Callback<DeliveryBlock> callback) {
        return new ResultDelivery<DeliveryBlock>(callback) {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject block = response.optJSONObject("delivery_block");
                if (block == null) {
                    // A success answer without the object is turned into a failure, with status
                    // 200 and response code 0, so the app sees onFailure rather than a null block.
                    onError(200, 0, "no delivery block in the answer");
                } else {
                    deliver(new DeliveryBlock(block));
                }
            }
        };
    }

    /** Hands the parsed result or the failure to the app's callback on the main thread. */
    private abstract class ResultDelivery<T> implements ResponseCallback {
        @NonNull
        private final Callback<T> callback;

        ResultDelivery(@NonNull Callback<T> callback) {
            this.callback = callback;
        }

        void deliver(@NonNull T result) {
            // Posting to the main looper means the app's callback always runs on the main thread,
            // whatever thread ApiManager answered on.
            mainHandler.post(() -> callback.onSuccess(result));
        }

        @Override
        public void onError(int statusCode, int responseCode, String message) {
            BringgLog.warn(TAG, "delivery block request failed, status=" + statusCode + ", message=" + message);
            // A null message reaches the app as an empty string, so onFailure always gets a
            // non-null message.
            mainHandler.post(() -> callback.onFailure(statusCode, responseCode, message == null ? "" : message));
        }
    }
}
