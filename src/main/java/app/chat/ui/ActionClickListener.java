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
	 * kind is fixed by the constructor that ran, and onClick casts target and argument to that
	 * constructor's parameter types. A new kind needs both a constructor and a matching case, or
	 * the casts throw ClassCastException.
	 */
	public final int kind;
	public final Object target;
	public final Object argument;

	public ActionClickListener(OutgoingTextMessageViewHolder outer, ChatMessageWrapper messageWrapper) {
		this.kind = 0;
		this.target = outer;
		this.argument = messageWrapper;
	}

	public ActionClickListener(FragmentPaymentSignature outer, SignatureView sign) {
		this.kind = 1;
		this.target = outer;
		this.argument = sign;
	}

	public ActionClickListener(DrawerScanActivity outer, InventoryItem inventoryItem) {
		this.kind = 2;
		this.target = outer;
		this.argument = inventoryItem;
	}

	public ActionClickListener(UpdateInventoryActivity outer, Inventory inventory) {
		this.kind = 3;
		this.target = outer;
		this.argument = inventory;
	}

	public ActionClickListener(AdminMessageAdapter outer, Message message) {
		this.kind = 4;
		this.target = outer;
		this.argument = message;
	}

	public ActionClickListener(InventoryItemViewHolder outer, InventoryItem currentItem) {
		this.kind = 5;
		this.target = outer;
		this.argument = currentItem;
	}

	public ActionClickListener(WayPointFragment.WayPointFragmentInteractionListener outer,
				Waypoint task) {
		// Kinds 6 to 8 are not numbered in constructor order; only the number picks the case.
		this.kind = 8;
		this.target = outer;
		this.argument = task;
	}

	public ActionClickListener(WayPointFragment outer, ActivityListener listener) {
		this.kind = 7;
		this.target = outer;
		this.argument = listener;
	}

	public ActionClickListener(WayPointFragment outer, Waypoint wayPoint) {
		this.kind = 6;
		this.target = outer;
		this.argument = wayPoint;
	}

	public ActionClickListener(WayPointHistoryListAdapter outer, Waypoint waypoint) {
		this.kind = 9;
		this.target = outer;
		this.argument = waypoint;
	}

	@Override
	public void onClick(View v) {
		switch (kind) {
			case 0: {
				OutgoingTextMessageViewHolder outer = (OutgoingTextMessageViewHolder) target;
				ChatMessageWrapper messageWrapper = (ChatMessageWrapper) argument;
			// Tapping an outgoing message resends that same wrapper through the holder's message
			// listener.
			outer.messageListener.retrySend(messageWrapper);
				break;
			}
			case 1: {
				FragmentPaymentSignature outer = (FragmentPaymentSignature) target;
				SignatureView sign = (SignatureView) argument;
			final Bitmap bitmap = sign.getBitmap();
			// The signature is forwarded only when a listener exists and the view returned a
			// bitmap. Otherwise a short toast is shown and nothing is saved.
			if (outer.interactionListener != null && bitmap != null) {
				outer.interactionListener.onSignatureSet(bitmap);
			} else {
				ToastUtil.showToast(BringgApp.getInstance(), "Image could not be saved.", Toast.LENGTH_SHORT);
			}
				break;
			}
			case 2: {
				DrawerScanActivity outer = (DrawerScanActivity) target;
				InventoryItem inventoryItem = (InventoryItem) argument;
			outer.onScanSuccessDialogViewButtonClicked(inventoryItem.getTaskId(), inventoryItem.getWayPointId(), inventoryItem.getInventoryId());
				break;
			}
			case 3: {
				UpdateInventoryActivity outer = (UpdateInventoryActivity) target;
				Inventory inventory = (Inventory) argument;
			// With no inventory, the activity's own task and way point ids are used and 0 is
			// passed as the inventory id.
			if (inventory == null) {
				outer.onScanSuccessDialogViewButtonClicked(outer.task_id, outer.way_point_id, 0L);
			} else {
				outer.onScanSuccessDialogViewButtonClicked(inventory.getTaskId(), inventory.getWayPointId(), inventory.getInventoryId());
			}
				break;
			}
			case 4: {
				AdminMessageAdapter outer = (AdminMessageAdapter) target;
				Message message = (Message) argument;
			outer.removeMessage(message);
				break;
			}
			case 5: {
				InventoryItemViewHolder outer = (InventoryItemViewHolder) target;
				InventoryItem currentItem = (InventoryItem) argument;
			outer.itemClickListener.onInventoryItemClick(currentItem.getId());
				break;
			}
			case 8: {
				WayPointFragment.WayPointFragmentInteractionListener outer = (WayPointFragment.WayPointFragmentInteractionListener) target;
				Waypoint task = (Waypoint) argument;
				outer.onNavigateToWayPoint(task);
				break;
			}
			case 7: {
				WayPointFragment outer = (WayPointFragment) target;
				ActivityListener listener = (ActivityListener) argument;
			outer.mListener.doWhenOnShift(new MultiActionExecutable(outer, listener));
				break;
			}
			case 6: {
				WayPointFragment outer = (WayPointFragment) target;
				Waypoint wayPoint = (Waypoint) argument;
				WayPointFragment.WayPointFragmentInteractionListener mListener = outer.mListener;
			// A missing listener or a missing configuration is reported to ActionMonitor, and the
			// click then does nothing.
			if (mListener == null) {
				ActionMonitor.getInstance().onError("WayPointFragment", "messaging to customer: listener is NULL");
				return;
			}

			final Configuration configuration = mListener.getConfig();

			if (configuration == null) {
				ActionMonitor.getInstance().onError("WayPointFragment", "messaging to customer: configuration is NULL");
				return;
			}

			// Messaging is blocked only when the configuration forbids it while driving and one of
			// two cases holds. Either the user is detected in a vehicle with confidence of at
			// least 40 (DetectedActivity confidence runs 0 to 100), or the activity is unknown and
			// speed is above 1.388889 m/s, which is about 5 km/h.
			final boolean cancelMessagingForCurrentAction = configuration.isForbidMessagingWhileDriving() && outer.mListener != null && ((outer.mListener.getCurrentUserActivity() == DetectedActivity.IN_VEHICLE && outer.mListener.getCurrentUserActivityConfidenceLevel() >= 40) || (outer.mListener.getCurrentUserActivity() == DetectedActivity.UNKNOWN && SpeedMonitor.getInstance().getCurrentSpeedMps() > 1.388889f));


			// When blocked, a decision dialog lets the user confirm they are not driving. If the
			// lifecycle activity is not a ForegroundAwareContext, no dialog appears and no message
			// is sent.
			if (cancelMessagingForCurrentAction && outer.getActivity() != null && outer.getActivity() instanceof ForegroundAwareContext) {
				ForegroundAwareContext foregroundAwareActivity = (ForegroundAwareContext) outer.getActivity();

				if (foregroundAwareActivity != null) {
					DialogUtil.createDecisionDialog(foregroundAwareActivity, 0, R.string.error_sending_messages_while_driving, R.string.confirm_not_driving, R.string.cancel, new SwitchCallback(outer, wayPoint), null);
				}
			} else if (!cancelMessagingForCurrentAction && outer.mListener != null) {
				outer.mListener.onMessageCustomer(wayPoint);
			}
				break;
			}
			// Every kind not listed lands here; only the history adapter constructor sets 9.
			default: {
				WayPointHistoryListAdapter outer = (WayPointHistoryListAdapter) target;
				Waypoint waypoint = (Waypoint) argument;
		// customerCallback must be a CustomerCallbackHolder. The clicked view, the holder's task
		// and this waypoint are passed on.
		WayPointHistoryListAdapter.CustomerCallbackHolder callbackHolder = (WayPointHistoryListAdapter.CustomerCallbackHolder) outer.customerCallback;
		callbackHolder.outer.callback.onCallCustomer(v, callbackHolder.task, waypoint);
			break;
			}
		}
	}
}
