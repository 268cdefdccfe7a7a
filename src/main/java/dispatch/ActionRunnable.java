/*
 * Runs one of three deferred actions, chosen by which constructor built the object, reading the
 * four captured objects back as that constructor's types. Kind 0 looks up a transport backend,
 * decorates the event, persists it inside a critical section and reports the outcome to a schedule
 * callback. Kind 1 refreshes the beacon labels and distance text on a map activity. Kind 2
 * forwards an end-shift error, parsed from a JSON body, to its callback.
 */
package dispatch;

import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.backends.TransportBackend;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;
import com.galvoria.client.controllers.BringgApp;
import com.galvoria.client.ui.activities.debug.HomeMapActivity;

import evlaria.connection.http.api.BaseApiManager;
import evlaria.connection.http.api.ShiftApiManager;
import evlaria.connection.http.models.WrappedResponse;
import evlaria.location.beacon.BeaconDetectionApi;
import evlaria.location.beacon.BeaconDistance;
import evlaria.shift.EndShiftResultCallback;

import java.util.Iterator;
import java.util.Objects;
import java.util.logging.Logger;

import org.json.JSONObject;

public final class ActionRunnable implements Runnable {
	/**
	 * Set to 0, 1 or 2 by the constructors; run sends every value other than 0 and 1 to the
	 * end-shift error branch.
	 */
	public final int kind;
	public final Object owner;
	public final Object argument;
	public final Object result;
	public final Object data;

	@Override
	public final void run() {
		switch (kind) {
		case 0:
			DefaultScheduler defaultScheduler = (DefaultScheduler) owner;
			TransportContext transportContext = (TransportContext) argument;
			TransportScheduleCallback transportScheduleCallback = (TransportScheduleCallback) result;
			EventInternal eventInternal = (EventInternal) data;
			Logger logger = DefaultScheduler.LOGGER;
			Objects.requireNonNull(defaultScheduler);
			try {
				// The backend is found by the context's backend name; a name with no registered
				// backend yields null and takes the branch below.
				TransportBackend transportBackend = (TransportBackend) defaultScheduler.backendRegistry.get(
						transportContext.getBackendName());
				// An unknown backend is reported to the callback as an IllegalArgumentException,
				// and the event is not persisted.
				if (transportBackend == null) {
					String format = String.format(
							"Transport backend '%s' is not registered",
							new Object[] {
									transportContext.getBackendName()
									});
					DefaultScheduler.LOGGER.warning(format);
					transportScheduleCallback
							.onSchedule(
									new IllegalArgumentException(format));
					return;
				}
				// The backend's decorated event is what gets persisted; MultiCallback.execute
				// stores it and asks the work scheduler to run for the context, all inside the
				// guard.
				defaultScheduler.guard.runCriticalSection(new MultiCallback(defaultScheduler, transportContext, transportBackend.decorate(eventInternal)));
				// A null argument tells the callback that scheduling succeeded, and it is reached
				// only after the critical section returns without throwing.
				transportScheduleCallback.onSchedule(null);
				return;
			} catch (Exception e) {
				StringBuilder sb = new StringBuilder();
				sb.append("Error scheduling event ");
				sb.append(e.getMessage());
				logger.warning(sb.toString());
				transportScheduleCallback.onSchedule(e);
				return;
			}
		case 1:
			HomeMapActivity homeMapActivity = (HomeMapActivity) owner;
			BeaconDetectionApi beaconDetectionApi = (BeaconDetectionApi) argument;
			BeaconDistance beaconDistance = (BeaconDistance) result;
			Double distance = (Double) data;
			// Locking the activity keeps concurrent runs from interleaving their reads and writes
			// of detectedBeacons and the two text views.
			synchronized (homeMapActivity) {
				homeMapActivity.updateBeaconDetectors(
						((BringgApp) homeMapActivity.getApplication())
								.getSDKClientInstance()
								.getConnectedBeaconDetectors());
				// The detection message is logged only when this detector's label is not already
				// in detectedBeacons.
				if (!homeMapActivity.detectedBeacons.contains(
						homeMapActivity
								.beaconLabel(beaconDetectionApi))) {
					homeMapActivity.logMessage(
							"Beacon detected, api="
									+ beaconDetectionApi
									+ ", distance="
									+ distance);
				}
				homeMapActivity
						.setBeaconStatus(HomeMapActivity.BeaconStatus.IN_BEACON_RANGE);
				homeMapActivity.detectedBeacons.add(
						homeMapActivity
								.beaconLabel(beaconDetectionApi));
				// Labels are joined with ", " and the trailing separator is cut: labels A and B
				// give "A, B, " and then "A, B", while an empty collection leaves an empty string
				// untouched.
				StringBuilder sb2 = new StringBuilder();
				Iterator it = homeMapActivity.detectedBeacons.iterator();
				while (it.hasNext()) {
					sb2.append((String) it.next());
					sb2.append(", ");
				}
				if (sb2.length() > 0)
					sb2.setLength(sb2.length() - 2);
				homeMapActivity.detectedBeaconsText.setText(sb2.toString());
				// A null distance clears the distance text; otherwise the text shows the formatted
				// distance, " = " and the BeaconDistance constant name.
				if (distance == null) {
					homeMapActivity.distanceText.setText(null);
				} else {
					StringBuilder sb3 = new StringBuilder();
					sb3.append(
							HomeMapActivity.DISTANCE_FORMAT.format(distance));
					sb3.append(" = ");
					sb3.append(beaconDistance.name());
					homeMapActivity.distanceText.setText(sb3.toString());
				}
			}
			return;
		default:
			BaseApiManager baseApiManager = (ShiftApiManager) owner;
			EndShiftResultCallback endShiftResultCallback = (EndShiftResultCallback) argument;
			WrappedResponse wrappedResponse = (WrappedResponse) result;
			JSONObject jSONObject = (JSONObject) data;
			// The status code comes from the wrapped response, while the error code and message
			// are both extracted by the manager from the same JSON body.
			Objects.requireNonNull(baseApiManager);
			endShiftResultCallback.onError(
					wrappedResponse.getStatusCode(),
					baseApiManager.getErrorCode(
							jSONObject),
					baseApiManager.getErrorMessage(
							jSONObject));
		}
	}

	public ActionRunnable(DefaultScheduler defaultScheduler,
			TransportContext transportContext,
			TransportScheduleCallback transportScheduleCallback,
			EventInternal eventInternal) {
		this.kind = 0;
		this.owner = defaultScheduler;
		this.argument = transportContext;
		this.result = transportScheduleCallback;
		this.data = eventInternal;
	}

	public ActionRunnable(HomeMapActivity homeMapActivity,
			BeaconDetectionApi beaconDetectionApi,
			BeaconDistance beaconDistance, Double distance) {
		this.kind = 1;
		this.owner = homeMapActivity;
		this.argument = beaconDetectionApi;
		this.result = beaconDistance;
		this.data = distance;
	}

	public ActionRunnable(ShiftApiManager shiftApiManager,
			EndShiftResultCallback endShiftResultCallback,
			WrappedResponse wrappedResponse, JSONObject jSONObject) {
		this.kind = 2;
		this.owner = shiftApiManager;
		this.argument = endShiftResultCallback;
		this.result = wrappedResponse;
		this.data = jSONObject;
	}
}
