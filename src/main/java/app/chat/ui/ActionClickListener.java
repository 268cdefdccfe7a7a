/*
 * Routes clicks from chat, payment signature, inventory, admin message, waypoint and waypoint
 * history screens through one listener class. Each constructor fixes kind, stores the screen
 * object in target and stores its data in argument. onClick switches on kind and casts both fields
 * back to the types that constructor took, so kind and the stored objects must always agree. Most
 * branches forward a single call to a listener or screen method. The waypoint messaging branch
 * first checks the configuration and the user's detected activity before letting a customer
 * message go out.
 */
package app.chat.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.location.DetectedActivity;
import com.galvoria.client.R;
import com.galvoria.client.chat.fragment.OutgoingTextMessageViewHolder;
import com.galvoria.client.chat.models.ChatMessageWrapper;
import com.galvoria.client.controllers.BringgApp;
import com.galvoria.client.logging.ActionMonitor;
import com.galvoria.client.ui.actions.payment.FragmentPaymentSignature;
import com.galvoria.client.ui.actions.views.SignatureView;
import com.galvoria.client.ui.activities.ActivityListener;
import com.galvoria.client.ui.activities.DrawerScanActivity;
import com.galvoria.client.ui.activities.UpdateInventoryActivity;
import com.galvoria.client.ui.activities.MultiActionExecutable;
import com.galvoria.client.ui.adapters.AdminMessageAdapter;
import com.galvoria.client.ui.adapters.inventory.InventoryItemViewHolder;
import com.galvoria.client.ui.fragments.WayPointFragment;
import com.galvoria.client.ui.history.WayPointHistoryListAdapter;
import com.galvoria.client.util.ui.ForegroundAwareContext;
import com.galvoria.client.util.ui.dialogs.DialogUtil;
import com.galvoria.client.util.ui.toasts.ToastUtil;

import app.callbacks.SwitchCallback;

import evlaria.content.announcements.Message;
import evlaria.controllers.monitored_objects.SpeedMonitor;
import evlaria.models.Inventory;
import evlaria.models.InventoryItem;
import evlaria.models.configuration.Configuration;
import evlaria.models.tasks.Waypoint;

/**
 * Click listener shared by several screens; {@code kind} selects the action that
 * runs on {@link #target} with {@link #argument}.
 */
public final class ActionClickListener implements View.OnClickListener {
	/**
	 * Set only by the constructors, one value from 0 to 9 per constructor; the values do not
	 * follow constructor order, for example the waypoint-listener constructor uses 8 and the
	 * fragment-with-waypoint one uses 6.
	 */
	public final int kind;
	public final Object target;
	public final Object argument;

	public ActionClickListener(OutgoingTextMessageViewHolder holder, ChatMessageWrapper messageWrapper) {
		this.kind = 0;
		this.target = holder;
		this.argument = messageWrapper;
	}

	public ActionClickListener(FragmentPaymentSignature fragment, SignatureView sign) {
		this.kind = 1;
		this.target = fragment;
		this.argument = sign;
	}

	public ActionClickListener(DrawerScanActivity activity, InventoryItem inventoryItem) {
		this.kind = 2;
		this.target = activity;
		this.argument = inventoryItem;
	}

	public ActionClickListener(UpdateInventoryActivity activity, Inventory inventory) {
		this.kind = 3;
		this.target = activity;
		this.argument = inventory;
	}

	public ActionClickListener(AdminMessageAdapter adapter, Message message) {
		this.kind = 4;
		this.target = adapter;
		this.argument = message;
	}

	public ActionClickListener(InventoryItemViewHolder holder, InventoryItem currentItem) {
		this.kind = 5;
		this.target = holder;
		this.argument = currentItem;
	}

	public ActionClickListener(WayPointFragment.WayPointFragmentInteractionListener listener,
				Waypoint waypoint) {
		this.kind = 8;
		this.target = listener;
		this.argument = waypoint;
	}

	public ActionClickListener(WayPointFragment fragment, ActivityListener listener) {
		this.kind = 7;
		this.target = fragment;
		this.argument = listener;
	}

	public ActionClickListener(WayPointFragment fragment, Waypoint wayPoint) {
		this.kind = 6;
		this.target = fragment;
		this.argument = wayPoint;
	}

	public ActionClickListener(WayPointHistoryListAdapter adapter, Waypoint waypoint) {
		this.kind = 9;
		this.target = adapter;
		this.argument = waypoint;
	}

	@Override
	public void onClick(View v) {
		// The only kind without its own case is 9, from the history adapter constructor, and it
		// falls to default.
		switch (kind) {
			case 0: {
				OutgoingTextMessageViewHolder holder = (OutgoingTextMessageViewHolder) target;
				ChatMessageWrapper messageWrapper = (ChatMessageWrapper) argument;
			// Hands the wrapped message back to the holder's message listener through retrySend.
			holder.messageListener.retrySend(messageWrapper);
				break;
			}
			case 1: {
				FragmentPaymentSignature fragment = (FragmentPaymentSignature) target;
				SignatureView sign = (SignatureView) argument;
			final Bitmap bitmap = sign.getBitmap();
			// Both an interaction listener and a non-null bitmap are needed; if either is missing,
			// the user sees only a short toast and no signature is passed on.
			if (fragment.interactionListener != null && bitmap != null) {
				fragment.interactionListener.onSignatureSet(bitmap);
			} else {
				ToastUtil.showToast(BringgApp.getInstance(), "Image could not be saved.", Toast.LENGTH_SHORT);
			}
				break;
			}
			case 2: {
				DrawerScanActivity activity = (DrawerScanActivity) target;
				InventoryItem inventoryItem = (InventoryItem) argument;
			activity.onScanSuccessDialogViewButtonClicked(inventoryItem.getTaskId(), inventoryItem.getWayPointId(), inventoryItem.getInventoryId());
				break;
			}
			case 3: {
				UpdateInventoryActivity activity = (UpdateInventoryActivity) target;
				Inventory inventory = (Inventory) argument;
			// With no inventory, the activity's own task and waypoint ids are used and the
			// inventory id passed is 0L.
			if (inventory == null) {
				activity.onScanSuccessDialogViewButtonClicked(activity.task_id, activity.way_point_id, 0L);
			} else {
				activity.onScanSuccessDialogViewButtonClicked(inventory.getTaskId(), inventory.getWayPointId(), inventory.getInventoryId());
			}
				break;
			}
			case 4: {
				AdminMessageAdapter adapter = (AdminMessageAdapter) target;
				Message message = (Message) argument;
			adapter.removeMessage(message);
				break;
			}
			case 5: {
				InventoryItemViewHolder holder = (InventoryItemViewHolder) target;
				InventoryItem currentItem = (InventoryItem) argument;
			holder.itemClickListener.onInventoryItemClick(currentItem.getId());
				break;
			}
			case 8: {
				WayPointFragment.WayPointFragmentInteractionListener listener = (WayPointFragment.WayPointFragmentInteractionListener) target;
				Waypoint waypoint = (Waypoint) argument;
				listener.onNavigateToWayPoint(waypoint);
				break;
			}
			case 7: {
				WayPointFragment fragment = (WayPointFragment) target;
				ActivityListener listener = (ActivityListener) argument;
			fragment.mListener.doWhenOnShift(new MultiActionExecutable(fragment, listener));
				break;
			}
			case 6: {
				WayPointFragment fragment = (WayPointFragment) target;
				Waypoint wayPoint = (Waypoint) argument;
				WayPointFragment.WayPointFragmentInteractionListener listener = fragment.mListener;
			// A missing listener or configuration is reported to ActionMonitor, and the click does
			// nothing else.
			if (listener == null) {
				ActionMonitor.getInstance().onError("WayPointFragment", "messaging to customer: listener is NULL");
				return;
			}

			final Configuration configuration = listener.getConfig();

			if (configuration == null) {
				ActionMonitor.getInstance().onError("WayPointFragment", "messaging to customer: configuration is NULL");
				return;
			}

			// Blocked only when the configuration forbids messaging while driving and either the
			// activity is IN_VEHICLE with confidence of at least 40, or the activity is UNKNOWN
			// and speed is above 1.388889 m/s. Example: IN_VEHICLE at 40 blocks and at 39 does
			// not; UNKNOWN at 2 m/s blocks and at 1 m/s does not.
			final boolean cancelMessagingForCurrentAction = configuration.isForbidMessagingWhileDriving() && fragment.mListener != null && ((fragment.mListener.getCurrentUserActivity() == DetectedActivity.IN_VEHICLE && fragment.mListener.getCurrentUserActivityConfidenceLevel() >= 40) || (fragment.mListener.getCurrentUserActivity() == DetectedActivity.UNKNOWN && SpeedMonitor.getInstance().getCurrentSpeedMps() > 1.388889f));


			// When blocked, a decision dialog appears only if the host activity is a
			// ForegroundAwareContext, and its answer goes to a SwitchCallback built from this
			// fragment and waypoint; a blocked click on any other host shows and sends nothing.
			if (cancelMessagingForCurrentAction && fragment.getActivity() != null && fragment.getActivity() instanceof ForegroundAwareContext) {
				ForegroundAwareContext foregroundAwareActivity = (ForegroundAwareContext) fragment.getActivity();

				if (foregroundAwareActivity != null) {
					DialogUtil.createDecisionDialog(foregroundAwareActivity, 0, R.string.error_sending_messages_while_driving, R.string.confirm_not_driving, R.string.cancel, new SwitchCallback(fragment, wayPoint), null);
				}
			} else if (!cancelMessagingForCurrentAction && fragment.mListener != null) {
				// Reached only when not blocked; the message to the customer starts through the
				// fragment's listener.
				fragment.mListener.onMessageCustomer(wayPoint);
			}
				break;
			}
			default: {
				WayPointHistoryListAdapter adapter = (WayPointHistoryListAdapter) target;
				Waypoint waypoint = (Waypoint) argument;
		// customerCallback is read as a CustomerCallbackHolder, and the call goes through that
		// holder's adapter callback with the clicked view, the holder's task and this row's
		// waypoint.
		WayPointHistoryListAdapter.CustomerCallbackHolder callbackHolder = (WayPointHistoryListAdapter.CustomerCallbackHolder) adapter.customerCallback;
		callbackHolder.adapter.callback.onCallCustomer(v, callbackHolder.task, waypoint);
			break;
			}
		}
	}
}
