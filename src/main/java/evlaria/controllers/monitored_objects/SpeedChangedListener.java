/*
 * Told of each new speed, of an unchanged speed, and of route mode switching on or off.
 */
package evlaria.controllers.monitored_objects;

import androidx.annotation.NonNull;

import evlaria.location.speedDetection.UserSpeed;

public interface SpeedChangedListener {
    void onSpeedStatusChanged(boolean isRouteMode);

    void onSpeedChanged(@NonNull UserSpeed speed);

    void onSpeedSame();
}
