package evlaria.connection.long_process_request;

import evlaria.connection.http.models.WrappedResponse;

/** Told how a long process goes, and its final answer once it is finished. */
public interface LongProcessResponseCallback {
    void onProgressUpdate(LongProcessResponse response);

    void onReceive(WrappedResponse response);
}
