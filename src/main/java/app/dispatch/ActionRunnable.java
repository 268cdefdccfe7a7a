/*
 * Defers nine unrelated actions behind one Runnable type: each constructor stores its argument in
 * target and a matching kind code, and run() switches on that code, casts target back and performs
 * the action for that type. Each object holds a single target, so it runs only that one action, as
 * often as it is run.
 */
package app.dispatch;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.helper.widget.Carousel;
import androidx.room.QueryInterceptorDatabase;
import androidx.room.QueryInterceptorStatement;

import com.journeyapps.barcodescanner.camera.AutoFocusManager;
import com.galvoria.client.ui.activities.TaskListActivity;
import com.galvoria.client.ui.activities.debug.HomeMapActivity;

import evlaria.BringgSDKClient;
import evlaria.account.UserAccount;
import evlaria.logging.BringgLog;
import evlaria.logging.LogTag;
import evlaria.models.User;
import evlaria.shift.StartShiftCallback;

import java.util.Collections;

// Runs one of several deferred actions, picked by the constructor used.
public final class ActionRunnable implements Runnable {

  /**
   * Set only by the constructors, from 0 to 8, and always paired with the target type that run()
   * casts to for that code.
   */
  public final int kind;
  public final Object target;

  @Override public final void run() {
    switch (kind) {
      case 0:
        Carousel carousel = (Carousel) target;
        // The duration is set before the transition starts so that the transition uses it. The
        // direction depends on the index: with targetIndex 2 and index 5 it moves to
        // previousState, and with equal indices it moves to nextState.
        carousel.motionLayout.setTransitionDuration(carousel.animateTargetDelay);
        if (carousel.targetIndex < carousel.index) carousel.motionLayout.transitionToState(carousel.previousState,
                carousel.animateTargetDelay);
        else carousel.motionLayout.transitionToState(carousel.nextState, carousel.animateTargetDelay);
        break;

      case 1:
        QueryInterceptorDatabase database = (QueryInterceptorDatabase) target;
        // Reports the transaction start to the query callback as a statement with an empty
        // argument list.
        database.queryCallback.onQuery("BEGIN EXCLUSIVE TRANSACTION",
                Collections.emptyList());
        break;

      case 2:
        QueryInterceptorStatement query = (QueryInterceptorStatement) target;
        query.queryCallback.onQuery(query.sql, query.bindArgs);
        break;

      case 3:
        AutoFocusManager.FocusCallback focusCallback = (AutoFocusManager.FocusCallback) target;
        // The flag is cleared before the next focus is scheduled, so the manager no longer counts
        // as focusing when autoFocusAgainLater runs.
        focusCallback.manager.focusing = false;
        focusCallback.manager.autoFocusAgainLater();
        break;

      case 4:
        TaskListActivity taskListActivity = (TaskListActivity) target;
        TextView topNotificationView = taskListActivity.topNotificationView;
        // Without a notification view there is nothing to hide.
        if (topNotificationView != null) {
          topNotificationView.setVisibility(View.GONE);
          topNotificationView.setText(null);
        }
        break;

      case 5:
        HomeMapActivity homeMapActivity = (HomeMapActivity) target;
        homeMapActivity.detectedBeacons.clear();
        homeMapActivity.detectedBeaconsText.setText(null);
        homeMapActivity.distanceText.setText(null);
        // The beacon data and both texts are cleared before the status is set, so the
        // LEFT_BEACON_RANGE state starts with nothing left from the previous range.
        homeMapActivity.setBeaconStatus(HomeMapActivity.BeaconStatus.LEFT_BEACON_RANGE);
        break;

      case 6:
        BringgSDKClient sdk = (BringgSDKClient) target;
        sdk.shiftActiveLiveData.postValue(false);
        sdk.shiftMutableLiveData.postValue(null);
        // A logout caused by the server rejecting the session is reported as an authentication
        // error, and all others as a normal logout. The flag is reset after that report, so the
        // next logout counts as normal unless the flag is set again.
        if (sdk.unauthorizedByServer) {
          sdk.loginStateListener.onAuthenticationError();
          sdk.unauthorizedByServer = false;
        } else sdk.loginStateListener.onLoggedOut();
        // postValue hands the value to the main thread asynchronously, so observers see logged-out
        // state after the shift values posted above.
        sdk.loggedInLiveData.postValue(false);
        BringgLog.info(LogTag.LOGIN, "sdk logout done");
        break;

      case 7:
        UserAccount account = (UserAccount) target;
        User user = account.authApi.getUser();
        // On a null user, storage, the timestamp and listeners are all left untouched.
        if (user == null) {
          // error getting user from backend
          BringgLog.error("UserError",
                  "error getting user from server");
        } else {
          BringgLog.info(LogTag.LOGIN,
                  "get user update, lastUpdate=" + account.getLastUpdateDate()
                          + ", user=" + user);
          // The update time is recorded before the user is stored and listeners are notified.
          account.storage.save("last_user_update_ts", System.currentTimeMillis());
          account.storageProvider.getStorage().updateUser(user);
          account.notifyUserUpdated(user);
        }
        break;

      case 8:
        StartShiftCallback callback = (StartShiftCallback) target;
        callback.onShiftStarted();
        break;
    }
  }

  public ActionRunnable(Carousel carousel) {
    kind = 0;
    target = carousel;
  }

  public ActionRunnable(QueryInterceptorDatabase database) {
    kind = 1;
    target = database;
  }

  public ActionRunnable(QueryInterceptorStatement query) {
    kind = 2;
    target = query;
  }

  public ActionRunnable(AutoFocusManager.FocusCallback focusCallback) {
    kind = 3;
    target = focusCallback;
  }

  public ActionRunnable(TaskListActivity taskListActivity) {
    kind = 4;
    target = taskListActivity;
  }

  public ActionRunnable(HomeMapActivity homeMapActivity) {
    kind = 5;
    target = homeMapActivity;
  }

  public ActionRunnable(BringgSDKClient sdk) {
    kind = 6;
    target = sdk;
  }

  public ActionRunnable(UserAccount account) {
    kind = 7;
    target = account;
  }

  public ActionRunnable(StartShiftCallback callback) {
    kind = 8;
    target = callback;
  }
}
