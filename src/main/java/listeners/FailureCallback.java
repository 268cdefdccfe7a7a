/*
 * Failure listener for Play Services tasks, shared by two owners through a kind code: a
 * RemoteConfigManager fetch failure is forwarded to its static handler, and any other kind is
 * treated as a geofence request failure.
 */
package listeners;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.perf.config.RemoteConfigManager;

import evlaria.location.geofence.GeofenceErrorMessages;
import evlaria.location.geofence.GeofenceRequestManager;

import java.util.Objects;

public final class FailureCallback implements OnFailureListener {
  // 0: remote config manager, 1: geofence request manager
  public final int kind;
  public final Object target;

  @Override
  public final void onFailure(Exception exception) {
    switch (this.kind) {
      case 0: { 
        RemoteConfigManager.onFetchFailed((RemoteConfigManager) this.target, exception);
        return;
      }
      default:
        // The geofence path logs the readable error text, resets the manager, and then reports
        // code 1 with the exception message to its callback; that message may be null.
        GeofenceRequestManager geofenceRequestManager = (GeofenceRequestManager) this.target;
        Objects.requireNonNull(geofenceRequestManager);
        geofenceRequestManager.logError(exception, GeofenceErrorMessages.INSTANCE.getErrorString(exception));
        geofenceRequestManager.reset();
        geofenceRequestManager.callback.onError(1, exception.getMessage());
    }
  }

  public FailureCallback(GeofenceRequestManager geofenceRequestManager) {
    this.kind = 1;
    this.target = geofenceRequestManager;
  }

  public FailureCallback(RemoteConfigManager remoteConfigManager) {
    this.kind = 0;
    this.target = remoteConfigManager;
  }
}
