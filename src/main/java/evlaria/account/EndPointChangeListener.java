/*
 * Called when an endpoints refresh finishes, even if the fetch failed.
 */
package evlaria.account;

public interface EndPointChangeListener {
    void onEndpointSaved();
}
