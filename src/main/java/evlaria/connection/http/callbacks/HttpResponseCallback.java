package evlaria.connection.http.callbacks;

import evlaria.connection.http.api.ErrorType;

/**
 * The raw outcome of one HTTP request: the body of a 2xx answer, or why there is none.
 */
public interface HttpResponseCallback {
    void onSuccess(String response);

    void onError(ErrorType errorType);
}
