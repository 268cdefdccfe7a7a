/*
 * Bundles several callback roles into one class: each constructor fixes a kind and three captured
 * objects, and each interface method casts those objects back to that constructor's types, so only
 * the method matching the kind in use can be called. Kind 0 is a critical section that persists an
 * event and schedules work for its context. Kind 1 writes an event, its payload chunks and its
 * metadata to SQLite, and kind 2 reads event rows from a cursor into a list. Kind 3 decides
 * whether a fetched remote config is new and stores it, kinds 4 and 5 handle the two
 * permission-dialog buttons, and kinds 6 and 7 serve the login request and its result.
 */
package dispatch;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.runtime.EncodedPayload;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.datatransport.runtime.util.PriorityMapping;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.internal.ConfigContainer;
import com.galvoria.client.controllers.PermissionsManager;
import com.galvoria.client.logging.ActionMonitor;
import com.galvoria.client.util.ui.dialogs.IDialogAction;

import app.callbacks.ForwardingCallback;

import evlaria.account.LoginCallback;
import evlaria.account.LoginResponse;
import evlaria.account.LoginResponseFetcher;
import evlaria.account.LoginResultCallback;
import evlaria.account.UserAccount;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import data.mappers.DatabaseTransforms;

public final class MultiCallback implements
		SynchronizationGuard.CriticalSection, SQLiteEventStore.Function, Continuation, IDialogAction, LoginResponseFetcher, LoginResultCallback {
	/**
	 * Set from 0 to 7 by the constructors; apply treats kind 1 as the insert path and any other
	 * value as the cursor-reading path, and onClick treats 4 as the settings button and any other
	 * value as cancel.
	 */
	public final int kind;
	public final Object owner;
	public final Object argument;
	public final Object extra;

	@Override
	public Object apply(Object input) {
		switch (kind) {
		case 1:
			// Persists one event and returns its events row id, or -1 when the store is already at
			// its size limit.
			SQLiteEventStore store = (SQLiteEventStore) owner;
			TransportContext context = (TransportContext) argument;
			EventInternal event = (EventInternal) extra;
			SQLiteDatabase db = (SQLiteDatabase) input;
			long pageCount = store.getDb()
					.compileStatement("PRAGMA page_count")
					.simpleQueryForLong();
			Long contextId = -1L;
			// When page_size × page_count (for example 4096 × 2500 = 10,240,000 bytes) reaches
			// store.config.getMaxStorageSizeInBytes(), nothing is written and -1 is returned.
			if (store.getDb().compileStatement("PRAGMA page_size")
					.simpleQueryForLong()
					* pageCount >= store.config.getMaxStorageSizeInBytes()) {
				return -1L;
			}
			// An existing transport_contexts row is reused, and a new one is inserted only when
			// store.getTransportContextId finds none.
			Long existingId = store.getTransportContextId(db, context);
			if (existingId != null) {
				contextId = existingId;
			} else {
				ContentValues values = new ContentValues();
				values.put("backend_name", context.getBackendName());
				values.put("priority", PriorityMapping.toInt(
						context.getPriority()));
				// New contexts start with next_request_ms 0, and extras, when present, are stored
				// as Base64 text.
				values.put("next_request_ms", 0);
				if (context.getExtras() != null) {
					values.put("extras", Base64.encodeToString(
							context.getExtras(), Base64.DEFAULT));
				}
				contextId = db.insert("transport_contexts", null, values);
			}
			// A payload no larger than the per-row limit goes straight into the events row; a
			// larger one leaves the payload column empty and is split into event_payloads rows.
			// With an 80,000-byte limit, 200,000 bytes give ceil(2.5) = 3 chunks covering [0,
			// 80000), [80000, 160000) and [160000, 200000), with sequence_num 1 to 3.
			int maxBlobByteSizePerRow = store.config.getMaxBlobByteSizePerRow();
			byte[] bytes = event.getEncodedPayload()
					.getBytes();
			boolean inline = bytes.length <= maxBlobByteSizePerRow;
			ContentValues eventValues = new ContentValues();
			eventValues.put("context_id", contextId);
			eventValues.put("transport_name", event.getTransportName());
			eventValues.put("timestamp_ms", event.getEventMillis());
			eventValues.put("uptime_ms", event.getUptimeMillis());
			eventValues.put("payload_encoding",
					event.getEncodedPayload()
							.getEncoding()
							.getName());
			eventValues.put("code", event.getCode());
			eventValues.put("num_attempts", 0);
			eventValues.put("inline", Boolean.valueOf(inline));
			eventValues.put("payload", inline ? bytes : new byte[0]);
			// The new events row id links the chunk and metadata rows below to this event.
			long insert = db.insert("events", null, eventValues);
			if (!inline) {
				int chunkCount = (int) Math.ceil(
						(double) bytes.length
								/ (double) maxBlobByteSizePerRow);
				for (int i = 1; i <= chunkCount; i++) {
					byte[] chunk = Arrays.copyOfRange(bytes,
							(i - 1) * maxBlobByteSizePerRow,
							Math.min(i * maxBlobByteSizePerRow,
									bytes.length));
					ContentValues payloadValues = new ContentValues();
					payloadValues.put("event_id", insert);
					payloadValues.put("sequence_num", i);
					payloadValues.put("bytes", chunk);
					db.insert("event_payloads", null, payloadValues);
				}
			}
			// Each metadata entry becomes its own event_metadata row keyed by the same event id.
			for (Map.Entry<String, String> entry : event
					.getMetadata()
					.entrySet()) {
				ContentValues metadataValues = new ContentValues();
				metadataValues.put("event_id", insert);
				metadataValues.put("name", entry.getKey());
				metadataValues.put("value", entry.getValue());
				db.insert("event_metadata", null, metadataValues);
			}
			return insert;
		// Reads each cursor row into a PersistedEvent bound to the captured context and appends it
		// to the captured list. Columns are expected in the order id, transport name, event time,
		// uptime, encoding, inline payload, code and inline flag, and the return value is always
		// null.
		default:
			store = (SQLiteEventStore) owner;
			List list = (List) extra;
			TransportContext transportContext = (TransportContext) argument;
			Cursor cursor = (Cursor) input;
			Objects.requireNonNull(store);
			while (cursor.moveToNext()) {
				long eventId = cursor.getLong(0);
				boolean inlinePayload = cursor.getInt(7) != 0;
				EventInternal.Builder builder = EventInternal.builder()
						.setTransportName(
								cursor.getString(1))
						.setEventMillis(cursor.getLong(2))
						.setUptimeMillis(cursor.getLong(3));
				if (inlinePayload) {
					String encodingName = cursor.getString(4);
					// A null encoding name falls back to SQLiteEventStore.PROTOBUF_ENCODING.
					Encoding payloadEncoding = encodingName == null ? SQLiteEventStore.PROTOBUF_ENCODING
							: Encoding.of(encodingName);
					builder.setEncodedPayload(
							new EncodedPayload(payloadEncoding, cursor.getBlob(5)));
				} else {
					String encodingName = cursor.getString(4);
					Encoding payloadEncoding = encodingName == null ? SQLiteEventStore.PROTOBUF_ENCODING
							: Encoding.of(encodingName);
					// Non-inline payloads are rebuilt from event_payloads rows fetched in
					// sequence_num order, the same numbering the insert path writes, and combined
					// by DatabaseTransforms.blobConcatenator.
					byte[] payloadBytes = (byte[]) SQLiteEventStore.tryWithCursor(store.getDb()
							.query("event_payloads",
									new String[] { "bytes" },
									"event_id = ?",
									new String[] {
											String.valueOf(eventId)
									}, null, null,
									"sequence_num"),
							DatabaseTransforms.blobConcatenator);
					builder.setEncodedPayload(
							new EncodedPayload(payloadEncoding, payloadBytes));
				}
				// A null code column leaves the builder's code unset rather than setting it to 0.
				if (!cursor.isNull(6)) {
					builder.setCode(cursor.getInt(6));
				}
				list.add(PersistedEvent.create(eventId, transportContext,
						builder.build()));
			}
			return null;
		}
	}

	@Override
	public Object execute() {
		// Persisting comes before scheduling, so the event is already stored when work for its
		// context is requested; the caller gets null.
		DefaultScheduler scheduler = (DefaultScheduler) owner;
		TransportContext transportContext = (TransportContext) argument;
		EventInternal event = (EventInternal) extra;
		scheduler.eventStore.persist(transportContext, event);
		scheduler.workScheduler.schedule(transportContext, 1);
		return null;
	}

	/**
	 * loginWithEmail gets the email and password captured at construction, not the phone number
	 * and pin parameters.
	 */
	@Override
	public LoginResponse login(String phoneNumber, String pin, String pushToken) {
		UserAccount userAccount = (UserAccount) owner;
		String email = (String) argument;
		String password = (String) extra;
		return userAccount.authApi.loginWithEmail(email, password, pushToken);
	}

	@Override
	public void onClick() {
		switch (kind) {
		case 4:
			PermissionsManager permissionsManager = (PermissionsManager) owner;
			Activity activity = (Activity) argument;
			String[] permissions = (String[]) extra;
			// Clearing activeDialog detaches this dialog from the manager before the settings
			// screen opens.
			permissionsManager.activeDialog = null;
			permissionsManager.redirectToSettingsScreen(activity);
			// The permissions just sent to settings are dropped from the stored denied set, and
			// the set is saved back under "denied permissions"; a null set skips both steps, but
			// the action is still logged.
			Set<String> deniedPermissions = permissionsManager.getDeniedPermissions();
			if (deniedPermissions != null) {
				for (String permission : permissions) {
					deniedPermissions.remove(permission);
				}
				permissionsManager.app.getSharedPreferencesWrapper()
						.edit()
						.putStringSet("denied permissions",
								deniedPermissions)
						.apply();
			}
			ActionMonitor.getInstance()
					.onAction(
							ActionMonitor.UserAction.permission_dialog_ok,
							new StringBuilder("showing system settings screen for permissions request, permissions=")
									.append(Arrays.toString(permissions))
									.toString());
			return;
		default:
			permissionsManager = (PermissionsManager) owner;
			PermissionsManager.OnPermissionDialogCancelListener onPermissionDialogCancelListener = (PermissionsManager.OnPermissionDialogCancelListener) argument;
			String[] canceledPermissions = (String[]) extra;
			// Cancel clears the dialog reference in the same way as the settings path, and calls
			// the listener only when one was supplied.
			permissionsManager.activeDialog = null;
			if (onPermissionDialogCancelListener != null) {
				onPermissionDialogCancelListener.cancelClicked();
			}
			ActionMonitor.getInstance()
					.onAction(
							ActionMonitor.UserAction.permission_dialog_canceled,
							new StringBuilder("user canceled permission request dialog for permissions=")
									.append(Arrays.toString(canceledPermissions))
									.toString());
			return;
		}
	}

	/**
	 * Kind 7 forwards the captured region string, the response and the captured LoginCallback to
	 * UserAccount.handleLoginResponse.
	 */
	@Override
	public void onLoginResult(LoginResponse loginResponse) {
		((UserAccount) owner).handleLoginResponse(
				(String) argument, loginResponse,
				(LoginCallback) extra);
	}

	/**
	 * Resolves to FALSE when the fetch failed, produced nothing, or has the same fetch time as the
	 * current config. Otherwise it stores the new config and continues on firebaseRemoteConfig.executor.
	 */
	@Override
	public Object then(Task task) {
		FirebaseRemoteConfig firebaseRemoteConfig = (FirebaseRemoteConfig) owner;
		Task newConfigTask = (Task) argument;
		Task currentConfigTask = (Task) extra;
		Objects.requireNonNull(firebaseRemoteConfig);
		if (!newConfigTask.isSuccessful()
				|| newConfigTask.getResult() == null) {
			return Tasks.forResult(Boolean.FALSE);
		}
		ConfigContainer configContainer = (ConfigContainer) newConfigTask
				.getResult();
		// If the current config task failed, no comparison is made and the fetched config is
		// stored as new.
		if (currentConfigTask.isSuccessful()) {
			ConfigContainer currentContainer = (ConfigContainer) currentConfigTask
					.getResult();
			if (currentContainer != null
					&& configContainer.getFetchTime()
							.equals(currentContainer.getFetchTime())) {
				return Tasks.forResult(Boolean.FALSE);
			}
		}
		// activatedConfigsCache.put yields a task, and ForwardingCallback runs on the config's
		// executor once that write completes, supplying the returned task's result.
		return firebaseRemoteConfig.activatedConfigsCache
				.put(configContainer)
				.continueWith(firebaseRemoteConfig.executor,
						new ForwardingCallback(
								firebaseRemoteConfig));
	}

	public MultiCallback(DefaultScheduler defaultScheduler,
			TransportContext transportContext,
			EventInternal eventInternal) {
		this.kind = 0;
		this.owner = defaultScheduler;
		this.argument = transportContext;
		this.extra = eventInternal;
	}

	public MultiCallback(SQLiteEventStore sQLiteEventStore,
			TransportContext transportContext,
			EventInternal eventInternal) {
		this.kind = 1;
		this.owner = sQLiteEventStore;
		this.argument = transportContext;
		this.extra = eventInternal;
	}

	/**
	 * Unlike the other constructors, the list is the second parameter but lands in extra, with the
	 * context in argument, which matches how the cursor path reads them.
	 */
	public MultiCallback(SQLiteEventStore sQLiteEventStore, List list,
			TransportContext transportContext) {
		this.kind = 2;
		this.owner = sQLiteEventStore;
		this.extra = list;
		this.argument = transportContext;
	}

	public MultiCallback(FirebaseRemoteConfig firebaseRemoteConfig,
			Task newConfigTask, Task currentConfigTask) {
		this.kind = 3;
		this.owner = firebaseRemoteConfig;
		this.argument = newConfigTask;
		this.extra = currentConfigTask;
	}

	public MultiCallback(PermissionsManager permissionsManager,
			Activity activity, String[] permissions) {
		this.kind = 4;
		this.owner = permissionsManager;
		this.argument = activity;
		this.extra = permissions;
	}

	public MultiCallback(PermissionsManager permissionsManager,
			PermissionsManager.OnPermissionDialogCancelListener onPermissionDialogCancelListener,
			String[] permissions) {
		this.kind = 5;
		this.owner = permissionsManager;
		this.argument = onPermissionDialogCancelListener;
		this.extra = permissions;
	}

	/**
	 * Kind 7 serves onLoginResult and kind 6 below serves login, so the numbering does not follow
	 * constructor order.
	 */
	public MultiCallback(UserAccount userAccount, String region,
			LoginCallback loginCallback) {
		this.kind = 7;
		this.owner = userAccount;
		this.argument = region;
		this.extra = loginCallback;
	}

	public MultiCallback(UserAccount userAccount, String email, String password) {
		this.kind = 6;
		this.owner = userAccount;
		this.argument = email;
		this.extra = password;
	}
}
