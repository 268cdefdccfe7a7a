package app.dispatch;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.helper.widget.Carousel;
import androidx.room.c_2;
import androidx.room.f_2;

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
   * Set only by a constructor; picks the case in run() and the type target is cast to.
   */
  public final int kind;
  public final Object target;

  @Override public final void run() {
    switch (kind) {
      case 0:
        Carousel carousel = (Carousel) target;
        // The duration is set first so the following transition uses it.
        carousel.i.setTransitionDuration(carousel.v);
        if (carousel.u < carousel.h) carousel.i.transitionToState(carousel.n,
                carousel.v);
        else carousel.i.transitionToState(carousel.o, carousel.v);
        break;

      case 1:
        c_2 database = (c_2) target;
        // Sent as a query with no bind arguments.
        database.b.onQuery("BEGIN EXCLUSIVE TRANSACTION",
                Collections.emptyList());
        break;

      case 2:
        f_2 query = (f_2) target;
        query.b.onQuery(query.c, query.d);
        break;

      case 3:
        AutoFocusManager.b focusManager = (AutoFocusManager.b) target;
        focusManager.this$0.b = false;
        focusManager.this$0.a();
        break;

      case 4:
        TaskListActivity taskListActivity = (TaskListActivity) target;
        TextView topNotificationView = taskListActivity.topNotificationView;
        // Does nothing when the notification view is absent.
        if (topNotificationView != null) {
          topNotificationView.setVisibility(View.GONE);
          // Text is cleared too, so a later show starts empty.
          topNotificationView.setText(null);
        }
        break;

      case 5:
        HomeMapActivity homeMapActivity = (HomeMapActivity) target;
        homeMapActivity.detectedBeacons.clear();
        homeMapActivity.detectedBeaconsText.setText(null);
        homeMapActivity.distanceText.setText(null);
        // Status is updated only after the beacon list and texts are cleared.
        homeMapActivity.setBeaconStatus(HomeMapActivity.BeaconStatus.LEFT_BEACON_RANGE);
        break;

      case 6:
        BringgSDKClient sdk = (BringgSDKClient) target;
        // postValue allows calling off the main thread; observers see the values later.
        sdk.shiftActiveLiveData.postValue(false);
        sdk.shiftMutableLiveData.postValue(null);
        // A server rejection is reported as an authentication error instead of a logout, and the
        // flag is reset so the next logout is reported normally.
        if (sdk.unauthorizedByServer) {
          sdk.loginStateListener.onAuthenticationError();
          sdk.unauthorizedByServer = false;
        } else sdk.loginStateListener.onLoggedOut();
        // Posted after the listener is told, as the last state change.
        sdk.loggedInLiveData.postValue(false);
        BringgLog.info(LogTag.LOGIN, "sdk logout done");
        break;

      case 7:
        UserAccount account = (UserAccount) target;
        User user = account.authApi.getUser();
        // A null user only logs an error; nothing is saved or notified.
        if (user == null) {
          // error getting user from backend
          BringgLog.error("UserError",
                  "error getting user from server");
        } else {
          // Logged before the save, so the timestamp shown is the previous update.
          BringgLog.info(LogTag.LOGIN,
                  "get user update, lastUpdate=" + account.getLastUpdateDate()
                          + ", user=" + user);
          account.storage.save("last_user_update_ts", System.currentTimeMillis());
          // Storage is updated before listeners are notified, so they can read the new user.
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

  public ActionRunnable(c_2 database) {
    kind = 1;
    target = database;
  }

  public ActionRunnable(f_2 query) {
    kind = 2;
    target = query;
  }

  public ActionRunnable(AutoFocusManager.b focusManager) {
    kind = 3;
    target = focusManager;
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
