/*
 * Gives access to the provider that tells whether the car's hands-free is connected.
 */
package evlaria.location.activityDetection;

public interface BluetoothCarConnectionProvider {
    CarHandsFreeConnectionDataProvider getCarHandsFreeConnectionDataProvider();
}
