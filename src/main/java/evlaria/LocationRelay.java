/*
 * Forwards each location fix from the Play Services listener to the client's simple reporter,
 * together with the ids of the tasks started at that moment.
 */
package evlaria;

import android.location.Location;

import com.google.android.gms.location.LocationListener;

public final class LocationRelay implements LocationListener {
    public final BringgSDKClient client;

    public LocationRelay(BringgSDKClient client) {
        this.client = client;
    }

    @Override
    public final void onLocationChanged(Location location) {
        client.simpleLocationReporter.onLocation(location, client.getStartedTaskIdsArray());
    }
}
