package evlaria.content;

/** Receives the outcome of an asynchronous SDK action. */
public interface ResultCallback<T> {
    void onResult(T result);
}
