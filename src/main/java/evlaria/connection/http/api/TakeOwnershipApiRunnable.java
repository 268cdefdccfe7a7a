package evlaria.connection.http.api;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonObject;

import evlaria.connection.http.models.WrappedResponse;
import evlaria.driver.model.result.TakeOwnershipResult;
import evlaria.models.ResponseData;

import org.json.JSONObject;

/** Takes ownership of a scanned item on the server and posts the outcome. */
public final class TakeOwnershipApiRunnable implements Runnable {
    @NonNull
    public final ScanApiManager apiManager;
    @NonNull
    public final JsonObject params;
    @NonNull
    public final MutableLiveData<TakeOwnershipResult> result;

    public TakeOwnershipApiRunnable(@NonNull ScanApiManager apiManager, @NonNull JsonObject params,
                                        @NonNull MutableLiveData<TakeOwnershipResult> result) {
        this.apiManager = apiManager;
        this.params = params;
        this.result = result;
    }

    @Override
    public void run() {
        WrappedResponse response = apiManager.connection.sendAPIPostRequest(ScanApiManager.PATH_TAKE_OWNERSHIP, params, 0);
        JSONObject json = apiManager.handleGeneralResponse(
                new ResponseData(response, ScanApiManager.PATH_TAKE_OWNERSHIP, null), null);
        if (json != null) {
            result.postValue(new TakeOwnershipResult(true, json.optString(BaseApiManager.KEY_MESSAGE)));
        } else {
            result.postValue(new TakeOwnershipResult(false, apiManager.getErrorMessage(response.getJsonContent())));
        }
    }
}
