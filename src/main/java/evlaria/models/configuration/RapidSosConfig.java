package evlaria.models.configuration;

import androidx.annotation.NonNull;

/** The SOS button: the number it dials and how long it waits before reporting again. */
public class RapidSosConfig {
    public final int sosButtonPressDurationSeconds;
    @NonNull
    public final String phoneNumber;

    public RapidSosConfig(int sosButtonPressDurationSeconds, @NonNull String phoneNumber) {
        this.sosButtonPressDurationSeconds = sosButtonPressDurationSeconds;
        this.phoneNumber = phoneNumber;
    }

    public int getSosButtonPressDurationSeconds() {
        return sosButtonPressDurationSeconds;
    }

    @NonNull
    public String getPhoneNumber() {
        return phoneNumber;
    }
}
