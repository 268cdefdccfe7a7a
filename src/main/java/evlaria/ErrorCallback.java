package evlaria;

import androidx.annotation.NonNull;

import evlaria.models.ResponseData;

/** Receives every API call that failed, with the response and the path it came from. */
public interface ErrorCallback {
    void onApiError(@NonNull ResponseData responseData);
}
