/*
 * Forwards values from observed LiveData to one of four receivers, chosen by the constructor used.
 * Each constructor stores its receiver in target along with a fixed kind code, and onChanged
 * switches on that code to cast target back and hand the value on. The value's type must match the
 * receiver: a List of messages for the chat fragment, a Map for the removed-tasks controller, an
 * OptimizeRouteResult for the route presenter and a Boolean for the SDK client.
 */
package app.chat.ui;

import androidx.lifecycle.Observer;

import com.galvoria.client.chat.fragment.ChatMessagesFragment;
import com.galvoria.client.controllers.events.task.cancel.RemovedTasksController;
import com.galvoria.client.ui.route_optimization.RouteOptimizationContract;

import evlaria.BringgSDKClient;
import evlaria.driver.model.result.OptimizeRouteResult;

import java.util.List;
import java.util.Map;

public final class ChatEventObserver implements Observer {

    /**
     * Set only by the constructors, to 0 through 3; onChanged casts target by this code, so both
     * must come from the same constructor.
     */
    public final int kind;
    public final Object target;

    public ChatEventObserver(ChatMessagesFragment fragment) {
        // chat
        this.kind = 0;
        this.target = fragment;
    }

    public ChatEventObserver(RemovedTasksController controller) {
        // remove tasks controller
        this.kind = 1;
        this.target = controller;
    }

    public ChatEventObserver(RouteOptimizationContract.Presenter presenter) {
        // route optimization
        this.kind = 2;
        this.target = presenter;
    }

    public ChatEventObserver(BringgSDKClient sdkClient) {
        // connection state
        this.kind = 3;
        this.target = sdkClient;
    }

    @Override
    public void onChanged(final Object o) {
        switch (this.kind) {
            case 0: {
                final ChatMessagesFragment fragment = (ChatMessagesFragment) this.target;
                fragment.onMessagesChanged((List) o);
                break;
            } case 1: {
                final RemovedTasksController controller = (RemovedTasksController) this.target;
                controller.onTasksRemoved((Map) o);
                break;
            } case 2: {
                final RouteOptimizationContract.Presenter presenter = (RouteOptimizationContract.Presenter) this.target;
                presenter.handleOptimizationResult((OptimizeRouteResult) o);
                break;
            } default: {
                final BringgSDKClient sdkClient = (BringgSDKClient) this.target;
                Boolean connected = (Boolean) o;
                // Resumes the connection only when all three conditions hold, so a null or false
                // value does nothing; e.g. an authenticated, on-shift client resumes on true but
                // not on false.
                if (sdkClient.isAuthenticated() && connected != null && connected && sdkClient.isOnShift()) {
                    sdkClient.onNetworkConnectionResumed();
                }
                break;
            }
        }
    }


}
