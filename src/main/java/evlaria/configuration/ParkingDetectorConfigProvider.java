/*
 * Declares the two settings a parking detector reads: the parking detector configuration and the
 * activity detection configuration.
 */
package evlaria.configuration;

import androidx.annotation.NonNull;

import evlaria.models.configuration.ActivityDetectionConfig;
import evlaria.models.configuration.interfaces.ParkingDetectorConfiguration;

public interface ParkingDetectorConfigProvider {
    @NonNull
    ParkingDetectorConfiguration getParkingDetectorConfiguration();

    @NonNull
    ActivityDetectionConfig getActivityDetectionConfig();
}
