/*
 * Robolectric tests of the rating prompt controller, built with the app, its shared preferences
 * and a lambda that returns a fixed configuration. The first test covers the wait in days from
 * first app open and the effect of "no thanks". The second opens the dialog directly and checks
 * that a top star rating leads to the store while a low one opens a chooser for feedback.
 */
package com.galvoria.client.controllers;

import android.content.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galvoria.client.*;
import com.galvoria.client.ui.activities.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

import evlaria.models.configuration.*;
import evlaria.storage.kvs.*;
import android.view.*;

@RunWith(RobolectricTestRunner.class)
public class AppRatingControllerTest {
    @Test
    public void theRatingPromptWaitsForTheConfiguredDaysAndStopsAfterNoThanks() throws Exception {
        BringgApp app = (BringgApp) RuntimeEnvironment.getApplication();
        // Marks the app as installed by the Play Store package before the day-wait check is
        // tested.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        SharedPreferencesWrapper preferences = app.getSharedPreferencesWrapper();
        Configuration config = new Configuration(new JSONObject("{\"days_to_review_driver_app\":1}"));
        AppRatingController rating = new AppRatingController(app, preferences, () -> config);
        // Records the first open time as now, so the one-day wait has not passed yet.
        rating.onAppOpen();
        TaskListActivity activity = Robolectric.buildActivity(TaskListActivity.class).setup().get();
        rating.showDialogIfNeeded(activity);
        // Opened today with days_to_review_driver_app set to 1, so no dialog is created.
        assertNull(rating.dialog);

        // Backdates first_time_app_open by 2 days (172,800,000 ms), past the configured 1 day.
        preferences.edit().putLong("first_time_app_open", System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L).apply();
        rating.showDialogIfNeeded(activity);
        assertTrue(rating.dialog.isShowing());
        // After "no thanks", the dialog reference is cleared and later calls must not show it
        // again.
        rating.dialog.findViewById(R.id.rate_app_no_thanks).performClick();
        assertNull(rating.dialog);
        rating.showDialogIfNeeded(activity);
        assertNull(rating.dialog);
    }

    @Test
    public void fiveStarsOpenTheStoreAndTwoStarsAskForFeedback() throws Exception {
        BringgApp app = (BringgApp) RuntimeEnvironment.getApplication();
        Configuration config = new Configuration(new JSONObject("{}"));
        AppRatingController rating = new AppRatingController(app, app.getSharedPreferencesWrapper(), () -> config);
        TaskListActivity activity = Robolectric.buildActivity(TaskListActivity.class).setup().get();
        rating.showRateAppDialog(activity);
        // The stars view is reached through the parent of the "later" button, cast to RateAppView.
        com.galvoria.client.ui.Views.FiveStarsSelectView stars = ((com.galvoria.client.ui.Views.RateAppView) ((ViewGroup) rating.dialog.findViewById(R.id.rate_app_later).getParent())).stars;
        stars.getChildAt(4).performClick();
        assertEquals(5, stars.rating);
        assertTrue(Shadows.shadowOf(app).getNextStartedActivity().getDataString().startsWith("market://"));

        rating.showRateAppDialog(activity);
        stars = ((com.galvoria.client.ui.Views.RateAppView) ((ViewGroup) rating.dialog.findViewById(R.id.rate_app_later).getParent())).stars;
        // Child 1 is the second star; a low rating starts a chooser intent instead of the store.
        stars.getChildAt(1).performClick();
        assertEquals(Intent.ACTION_CHOOSER, Shadows.shadowOf(app).getNextStartedActivity().getAction());
    }
}
