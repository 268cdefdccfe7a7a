package evlaria.connection.http.callbacks;

/** Told how many bytes of an upload have been written. */
public interface ProgressListener {
    void onProgress(long bytesWritten, long totalBytes);
}
