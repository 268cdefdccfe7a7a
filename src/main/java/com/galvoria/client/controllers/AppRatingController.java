/*
 * Decides when to offer a rate-the-app dialog and stores the user's answers in shared preferences.
 * onAppOpen keeps a first-open timestamp, and it clears the rated flag and restarts that timestamp
 * when the stored version differs from the one held in code. showDialogIfNeeded shows the dialog
 * once the configured number of days has passed since that timestamp. The dialog's listener sends
 * 4 or more stars to the store page and lower ratings to a feedback email. "Later" restarts the
 * wait, and "no thanks" turns the dialog off for good.
 */
package com.galvoria.client.controllers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.galvoria.client.logging.ActionMonitor;
import com.galvoria.client.ui.Views.RateAppView;
import com.galvoria.client.ui.activities.ForegroundAwareActivity;
import com.galvoria.client.ui.login.LoginActivity;
import com.galvoria.client.util.Utils;

import evlaria.logging.BringgLog;
import evlaria.providers.ConfigProvider;
import evlaria.storage.kvs.SharedPreferencesWrapper;

/**
 * This is controller for showing rating dialog for Google play app store
 */
public class AppRatingController {

	public static final String TAG = "AppRatingController";

	/**
	 * A showing dialog here blocks a second one from opening.
	 */
	public Dialog dialog;

	public final SharedPreferencesWrapper preferences;

	public final Context context;

	public final ConfigProvider configProvider;

	public AppRatingController(Context context, SharedPreferencesWrapper preferencesWrapper, ConfigProvider configProvider) {
		this.preferences = preferencesWrapper;
		this.context = context;
		this.configProvider = configProvider;
	}

	@VisibleForTesting
	public void dismissDialog() {
		// Clears the reference only when the dialog is showing.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	public void recordFirstOpenTime() {
		// Also used by "later" to restart the countdown.
		preferences.edit().putLong("first_time_app_open", System.currentTimeMillis()).apply();
	}

	public void onAppOpen() {
		// Each early exit logs its reason and leaves preferences unchanged.
		if (configProvider.getConfiguration().isAppRatingDisable()) {
			ActionMonitor.getInstance().onAction(ActionMonitor.UserAction.AppRating, "onAppOpen App rating disable = true");
			return;
		}
		if (!Utils.isStoreVersion(context)) {
			ActionMonitor.getInstance().onAction(ActionMonitor.UserAction.AppRating, "onAppOpen isStoreVersion = false");
			return;
		}
		if (preferences.getBoolean("no_display_dialog_selected", false)) {
			ActionMonitor.getInstance().onAction(ActionMonitor.UserAction.AppRating, "onAppOpen isUserSelectNotRate = true");
			return;
		}
		// A missing stored version reads as 0, so the first run also takes the reset branch.
		int versionCode = 1929019019;
		// versionCode has changed - reset time of first app open and rated state
		if (versionCode != preferences.getInt("app_version", 0)) {
			ActionMonitor.getInstance().onAction(ActionMonitor.UserAction.AppRating, "onAppOpen version code changed");
			preferences.edit().putBoolean("app_already_rated", false).apply();
			preferences.edit().putInt("app_version", versionCode).apply();
			recordFirstOpenTime();
			return;
		}
		long firstTime = preferences.getLong("first_time_app_open", 0);
		// Records a timestamp only if the version matched but none was stored yet.
		if (firstTime == 0) {
			ActionMonitor.getInstance().onAction(ActionMonitor.UserAction.AppRating, "onAppOpen first time set currentTimeMillis = " + System.currentTimeMillis());
			recordFirstOpenTime();
		}
	}

	public void ratingAppInGooglePlay() {
		Utils.startGooglePlayActivity(context, context.getPackageName());
	}

	public void sendFeedback(@NonNull final ForegroundAwareActivity activity) {
		final String email = configProvider.getConfiguration().getFeedbackEmail();
		Utils.sendSupportEmail((BringgApp)activity.getApplication(), activity, email, "Feedback: Android Client", null);
	}

	public void showDialogIfNeeded(final ForegroundAwareActivity activity) {
		if (configProvider.getConfiguration().isAppRatingDisable()) {
			return;
		}
		if (!activity.isInForeground()) {
			return;
		}

		if (dialog != null && dialog.isShowing()) {
			return;
		}
		if (!Utils.isStoreVersion(context)) {
			return;
		}
		if (preferences.getBoolean("no_display_dialog_selected", false)) {
			return;
		}
		if (preferences.getBoolean("app_already_rated", false)) {
			return;
		}
		int daysShowDialog = configProvider.getConfiguration().getDaysToReviewDriverApp();
		long firstTimeAppOpen = preferences.getLong("first_time_app_open", 0);
		// Needs positive days and a recorded time; e.g. 3 days requires more than 3 × 86,400,000 =
		// 259,200,000 ms since first open, computed as long because of the L literal.
		final boolean shouldShow = daysShowDialog > 0 &&
				firstTimeAppOpen > 0 &&
				System.currentTimeMillis() - firstTimeAppOpen > daysShowDialog * (24 * 60 * 60 * 1000L);
		if (shouldShow) {
			// A finishing activity logs an error, while LoginActivity is silently skipped.
			if (!activity.isActive()) {
				ActionMonitor.getInstance().onError(TAG, "showDialog() call when activity is finishing");
			}
			else if (!(activity instanceof LoginActivity)) {
				ActionMonitor.getInstance().onAction(ActionMonitor.UserAction.AppRating, "showDialog");
				showRateAppDialog(activity);
			}
		}
	}

	public void showRateAppDialog(@NonNull final ForegroundAwareActivity activity) {

		final RateAppView rateAppView = new RateAppView(activity);

		// Not cancelable, so only the listener's buttons close it.
		dialog = new AlertDialog.Builder(activity)
				.setCancelable(false)
				.setView(rateAppView)
				.create();

		rateAppView.setRateAppViewListener(new RateAppView.RateAppViewListener() {
			@Override
			public void onAppRated(int stars) {
				dismissDialog();
				ActionMonitor.getInstance().onAction(ActionMonitor.UserAction.AppRating, "onAppRated stars = " + stars);
				// The rated flag is set for any star count, before branching on it.
				preferences.edit().putBoolean("app_already_rated", true).apply();
				if (stars >= 4) {
					ratingAppInGooglePlay();
				} else {
					sendFeedback(activity);
				}
			}

			@Override
			public void onLaterClicked() {
				dismissDialog();
				ActionMonitor.getInstance().onAction(ActionMonitor.UserAction.AppRating, "onLaterClicked");
				// Restarting the timestamp makes the full configured wait apply again.
				recordFirstOpenTime();
			}

			@Override
			public void onNoThanksClicked() {
				dismissDialog();
				ActionMonitor.getInstance().onAction(ActionMonitor.UserAction.AppRating, "onNoThanksClicked");
				preferences.edit().putBoolean("no_display_dialog_selected", true).apply();
			}
		});

		// Show failures are logged, not thrown; the dialog then is not showing, so a later call
		// can retry.
		try {
			dialog.show();
		} catch (Throwable t) {
			BringgLog.error(TAG, "failed to show rate dialog\n" + evlaria.util.Utils.stackTraceToString(t));
		}
	}
}
