/*
 * Hands out the driver's current UserSpeed, never null to callers.
 */
package evlaria.location.speedDetection;

import androidx.annotation.NonNull;

public interface UserSpeedProvider {
    @NonNull
    UserSpeed getUserSpeed();
}
