/*
 * Reports whether the connection status is currently online or offline.
 */
package evlaria;

public interface NetworkStateProvider {
    boolean isConnectionStatusOnline();

    boolean isConnectionStatusOffline();
}
