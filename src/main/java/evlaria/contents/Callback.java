package evlaria.contents;

import androidx.annotation.NonNull;

/** The outcome of a server request the app asked the SDK for. */
public interface Callback<T> {
    void onSuccess(@NonNull T result);

    /** The HTTP status (0 when the server was not reached), the server's response code and its message. */
    void onFailure(int statusCode, int responseCode, @NonNull String message);
}
