package evlaria.providers;

import androidx.annotation.NonNull;

import com.google.android.gms.location.LocationListener;

/** Hands the shift's location fixes on to the listeners registered here. */
public interface LocationUpdateProvider {
    void registerLocationListener(@NonNull LocationListener locationListener);

    void unRegisterLocationListener(@NonNull LocationListener locationListener);
}
