package evlaria.location.speedDetection;

import androidx.annotation.NonNull;

/** The driver's speed as last measured, in meters per second, with the time of the fix it came from. */
public class UserSpeed {
    public volatile float speedMps;
    public volatile long time;

    public UserSpeed() {
    }

    public UserSpeed(float speedMps, long time) {
        this.speedMps = speedMps;
        this.time = time;
    }

    public synchronized void update(@NonNull UserSpeed speed) {
        this.speedMps = speed.speedMps;
        this.time = speed.time;
    }

    public float getSpeedMps() {
        return speedMps;
    }

    public long getTime() {
        return time;
    }
}
