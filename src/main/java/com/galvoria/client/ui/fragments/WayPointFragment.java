/*
 * Shows one waypoint of one task; newInstance stores both ids in the arguments and onCreate reads
 * them back. The host, as WayPointFragmentInteractionListener, supplies the task copy, the app and
 * the shift checks. refresh reads the waypoint from the host and rebinds the address, phone,
 * status, buttons and mandatory action cards on every call. A local receiver for "task updated" is
 * built with this fragment and registered only from onStart to onStop. The action list and the
 * cards need a TaskActivity host and are skipped under any other host.
 */
package com.galvoria.client.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galvoria.client.R;
import com.galvoria.client.ui.Views.mandatoryActionCards.ActionCardSubmitter;
import com.galvoria.client.ui.Views.mandatoryActionCards.BaseCardView;
import com.galvoria.client.ui.Views.mandatoryActionCards.SignatureCard;
import com.galvoria.client.ui.Views.mandatoryActionCards.TakePictureCard;
import com.galvoria.client.ui.activities.TaskActivity;
import com.galvoria.client.ui.activities.UpdateInventoryActivity;
import com.galvoria.client.controllers.BringgApp;
import com.galvoria.client.ui.interfaces.OnShiftExecutable;

import cardactions.ClickActionListener;
import cardactions.DoneClickExecutor;
import app.callbacks2.UnreadChatObserver;
import app.ui.listeners.WayPointRefreshReceiver;
import app.chat.ui.ActionClickListener;
import app.ui.listeners.WayPointClickListener;
import app.ui.click.PrimaryClickHandler;

import evlaria.content.ResultCallback;
import evlaria.logging.BringgLog;
import evlaria.models.Break;
import evlaria.models.configuration.Configuration;
import evlaria.models.configuration.TaskAction;
import evlaria.models.configuration.TaskActionItem;
import evlaria.models.enums.ActionRule;
import evlaria.models.tasks.Task;
import evlaria.models.tasks.Waypoint;

import java.util.List;

/**
 * The screen of one waypoint (stop) of a task. Its host hears of the driver's actions on it.
 */
public class WayPointFragment extends Fragment {
    public static final String TAG = "WayPointFragment";
    public static final String ARG_TASK_ID = "task_id";
    public static final String ARG_WAY_POINT_ID = "way_point_id";

    public interface WayPointFragmentInteractionListener {
        void onMessageCustomer(@NonNull Waypoint waypoint);

        void onCallCustomer(@NonNull TextView phoneText, @NonNull Waypoint waypoint);

        void onNavigateToWayPoint(@NonNull Waypoint waypoint);

        /** The driver's detected activity (a DetectedActivity type) and its confidence, 0 to 100. */
        int getCurrentUserActivity();

        int getCurrentUserActivityConfidenceLevel();

        void onWayPointProgress(long wayPointId);

        void doWhenOnShift(@NonNull OnShiftExecutable executable);

        void tryStartTask(@NonNull Task task, @NonNull ResultCallback callback);

        @Nullable
        Task getLocalTask(long taskId);

        @NonNull
        Configuration getConfig();

        @NonNull
        BringgApp getApp();
    }

    /** What the host does when the driver moves on from this waypoint. */
    public abstract static class NextWayPointActionCallback {
        public abstract void onNext();
    }

    /**
     * Set to -1 when its argument key is missing; stays 0 if the fragment has no arguments at all.
     */
    public long task_id;
    public long way_point_id;
    @Nullable
    public WayPointFragmentInteractionListener mListener;
    @Nullable
    public NextWayPointActionCallback nextWayPointActionCallback;
    @Nullable
    public Break currentBreak;
    /**
     * Found in onCreateView; each refresh replaces its click listener with one bound to the
     * current task and waypoint.
     */
    public Button buttonAppointmentAction;
    @Nullable
    public TextView addressView;
    @Nullable
    public TextView statusView;
    /**
     * Non-null only between onStart and onStop.
     */
    @Nullable
    public WayPointRefreshReceiver refreshReceiver;
    /**
     * An inner class, so it reads task_id and way_point_id from this fragment at the moment it is
     * called.
     */
    public final ActionsDisplay actionsDisplay = new ActionsDisplay();

    /** Shows the actions offered at this fragment's waypoint on the task screen. */
    public final class ActionsDisplay {
        public void displayActionsFragment() {
            // Does nothing unless hosted by a TaskActivity, and shows nothing when the task or its
            // waypoint is not found.
            if (!(getActivity() instanceof TaskActivity)) {
                return;
            }
            TaskActivity activity = (TaskActivity) getActivity();
            Task task = activity.getLocalTask(task_id);
            Waypoint waypoint = task == null ? null : task.getWayPointById(way_point_id);
            if (waypoint != null) {
                activity.showWaypointActions(waypoint, activity.getStateManager().getWaypointActions(task, waypoint));
            }
        }
    }

    @NonNull
    public static WayPointFragment newInstance(long taskId, long wayPointId) {
        WayPointFragment fragment = new WayPointFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_TASK_ID, taskId);
        args.putLong(ARG_WAY_POINT_ID, wayPointId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that is not a listener leaves mListener null, and refresh then returns without
        // drawing.
        if (context instanceof WayPointFragmentInteractionListener) {
            mListener = (WayPointFragmentInteractionListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // -1 marks a missing id; getWayPointById then finds whatever that id matches, if
            // anything.
            task_id = args.getLong(ARG_TASK_ID, -1);
            way_point_id = args.getLong(ARG_WAY_POINT_ID, -1);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_way_point, container, false);
        addressView = view.findViewById(R.id.way_point_address);
        addressView.setOnClickListener(new ClickActionListener(this));
        statusView = view.findViewById(R.id.way_point_status);
        buttonAppointmentAction = view.findViewById(R.id.button_appointment_action);
        view.findViewById(R.id.button_next_way_point).setOnClickListener(v -> onNextClicked());
        view.findViewById(R.id.button_task_list).setOnClickListener(new PrimaryClickHandler(this));
        // The inventory action runs through the host's doWhenOnShift, so the host's shift check
        // decides whether it runs.
        view.findViewById(R.id.button_update_inventory).setOnClickListener(v -> mListener.doWhenOnShift(new DoneClickExecutor(this)));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The break observer is tied to the view lifecycle and stops with the view; without a
        // listener, no observer is added.
        if (mListener != null) {
            mListener.getApp().getSDKClientInstance().tasksBreaksStorage.currentBreak.observe(getViewLifecycleOwner(), new UnreadChatObserver(this));
        }
        // First draw of the waypoint; it returns early when no listener is attached.
        refresh();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new receiver on each start, so each registration is paired with the unregister call in
        // onStop.
        refreshReceiver = new WayPointRefreshReceiver(this);
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(refreshReceiver, new IntentFilter("task updated"));
    }

    @Override
    public void onStop() {
        // Skips unregistering when nothing is registered, and nulls the field so a second onStop
        // does nothing.
        if (refreshReceiver != null) {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, refresh returns early because mListener is null.
        mListener = null;
    }

    /** A click on the waypoint shows the actions offered there. */
    public void onWayPointClick() {
        actionsDisplay.displayActionsFragment();
    }

    /** Does what the action button offers now: accept, start or progress the task. */
    public void onActionButtonClicked() {
        // Goes through the button, so the click uses whatever listener the last refresh set for
        // the current task state.
        buttonAppointmentAction.performClick();
    }

    public void onNextClicked() {
        if (nextWayPointActionCallback != null) {
            nextWayPointActionCallback.onNext();
        }
    }

    /** Redraws the waypoint from the host's current copy of the task. */
    public void refresh() {
        // Needs both the host and the created view; if either is missing, or the task or waypoint
        // is not found, the screen stays as it was.
        if (mListener == null || addressView == null) {
            return;
        }
        Task task = mListener.getLocalTask(task_id);
        Waypoint waypoint = task == null ? null : task.getWayPointById(way_point_id);
        if (waypoint == null) {
            return;
        }
        addressView.setText(waypoint.getExtendedAddress());
        TextView phoneView = requireView().findViewById(R.id.way_point_phone);
        phoneView.setText(waypoint.getPhone());
        // The phone listener is rebuilt with the current waypoint, so it never acts on a waypoint
        // from an earlier refresh.
        phoneView.setOnClickListener(new WayPointClickListener(this, phoneView, waypoint));
        buttonAppointmentAction.setOnClickListener(new WayPointClickListener(this, task, waypoint));
        requireView().findViewById(R.id.button_message_customer).setOnClickListener(new ActionClickListener(this, waypoint));
        // The navigate listener is built with the host, while the message listener is built with
        // this fragment.
        requireView().findViewById(R.id.button_navigate).setOnClickListener(new ActionClickListener(mListener, waypoint));
        // Done is checked first: a waypoint that is both done and checked in shows the done
        // status.
        statusView.setText(waypoint.isDone() ? R.string.way_point_status_done
                : waypoint.isCheckedIn() ? R.string.way_point_status_checked_in : R.string.way_point_status_pending);
        // The inventory button shows only when the waypoint's flattened inventory list has at
        // least one item.
        requireView().findViewById(R.id.button_update_inventory)
                .setVisibility(waypoint.getFlattenedInventoryList().isEmpty() ? View.GONE : View.VISIBLE);
        showActionCards(task, waypoint);
    }

    /** The waypoint's mandatory picture and signature actions not done yet, a card each; a card goes once its action is done. */
    private void showActionCards(@NonNull Task task, @NonNull Waypoint waypoint) {
        if (!(getActivity() instanceof TaskActivity)) {
            return;
        }
        TaskActivity activity = (TaskActivity) getActivity();
        ViewGroup cards = requireView().findViewById(R.id.way_point_action_cards);
        // Only actions under these three mandatory rules get cards.
        List<TaskActionItem> open = activity.getStateManager().getWaypointActions(task, waypoint, ActionRule.MANDATORY_BEFORE_START_TASK,
                ActionRule.MANDATORY_AFTER_CHECK_IN, ActionRule.MANDATORY_BEFORE_CHECKOUT);
        // Walks backwards so that removing a child does not shift the indexes still to be visited;
        // with 3 cards, removing index 2 leaves 0 and 1 in place. Every child is cast to
        // BaseCardView, and a card stays only while its item is still in the open list.
        for (int i = cards.getChildCount() - 1; i >= 0; i--) {
            if (!open.contains(((BaseCardView) cards.getChildAt(i)).taskActionItem)) {
                cards.removeViewAt(i);
            }
        }
        // Existing cards are kept, so an open action keeps the same card view across refreshes;
        // only missing cards are created.
        for (TaskActionItem item : open) {
            BaseCardView card = null;
            if (findActionCard(item) != null) {
                continue;
            } else if (item.getTaskAction() == TaskAction.TAKE_PICTURE) {
                TakePictureCard pictureCard = new TakePictureCard(activity);
                // Each card gets its own submitter carrying this fragment's task and waypoint ids,
                // and the activity fills the host roles.
                pictureCard.pictureListener = new ActionCardSubmitter(activity, task_id, way_point_id);
                pictureCard.shiftAwareHost = activity;
                pictureCard.actionCardsHost = activity;
                card = pictureCard;
            } else if (item.getTaskAction() == TaskAction.TAKE_SIGNATURE) {
                SignatureCard signatureCard = new SignatureCard(activity, activity);
                signatureCard.signatureListener = new ActionCardSubmitter(activity, task_id, way_point_id);
                signatureCard.shiftHelper = activity;
                card = signatureCard;
            }
            if (card != null) {
                // Set so that later refreshes and findActionCard can match the card to its action,
                // the latter through equals.
                card.taskActionItem = item;
                card.cardScroller = activity;
                cards.addView(card);
            }
        }
    }

    /** The card shown for the action, if any; with no action, the picture card. */
    @Nullable
    public BaseCardView findActionCard(@Nullable TaskActionItem item) {
        // Null before the view exists or after it is destroyed; the loop then does not run and
        // null is returned.
        ViewGroup cards = getView() == null ? null : getView().findViewById(R.id.way_point_action_cards);
        for (int i = 0; cards != null && i < cards.getChildCount(); i++) {
            BaseCardView card = (BaseCardView) cards.getChildAt(i);
            // With a null item, the first TakePictureCard in the container is returned.
            if (item == null ? card instanceof TakePictureCard : item.equals(card.taskActionItem)) {
                return card;
            }
        }
        return null;
    }

    /** The task is no longer free: it is accepted on the server, and the waypoint is shown as the driver's once updated. */
    public void onTaskAccepted() {
        // The result is only logged and nothing on screen changes here; mListener must be
        // attached, since it is used without a check.
        mListener.getApp().getSDKClientInstance().getTaskActions().acceptTask(task_id,
                result -> BringgLog.info(TAG, "accept task " + task_id + ", result=" + result));
    }

    /** A manual start of the task ended: the waypoint is shown as it now is. */
    public void handleStartTaskResult() {
        // Reuses refresh, so the button, status and cards match the task after the start attempt.
        refresh();
    }

    /** Opens the inventory of this waypoint for updating; extras, when given, go along. */
    public void startUpdateInventoryActivity(@Nullable Bundle extras) {
        // The ids are put first; putExtras then copies the given bundle over them, so an extra
        // with the same key replaces them.
        Intent intent = new Intent(requireContext(), UpdateInventoryActivity.class)
                .putExtra(UpdateInventoryActivity.EXTRA_TASK_ID, task_id)
                .putExtra(UpdateInventoryActivity.EXTRA_WAY_POINT_ID, way_point_id);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }
}
