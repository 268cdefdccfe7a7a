/*
 * Runs a Robolectric test from a plain main method to start the app's launcher activity and print
 * its first screen to standard output. main runs JUnit over this class, prints each failure trace
 * to standard error and exits with 0 or 1. start finds the launcher activity in the package's
 * manifest and builds it through setup. It then prints the application class, the activity's title
 * and the visible view tree under the content root.
 */
package com.galvoria.client.start;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The start of the app: Android here is Robolectric. It starts the manifest's launcher activity
 * through the application the manifest names and prints what the first screen shows.
 * Run with {@code mvn -q -o -Pstart test-compile exec:exec@start}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) {
        // Running through JUnitCore lets RobolectricTestRunner set up the simulated Android
        // environment that start depends on.
        Result result = new JUnitCore().run(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Limiting the query to the app's own package keeps launcher activities of other packages
        // out of the result.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("the manifest names no launcher activity");
        }
        // When the manifest declares more than one launcher activity, only the first match is
        // used.
        Class<? extends Activity> launcherClass = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        // setup() runs the activity through create, start, post-create, resume and visible, so its
        // views exist before printing.
        Activity activity = Robolectric.buildActivity(launcherClass, launcher).setup().get();
        System.out.println("application: " + activity.getApplication().getClass().getName());
        System.out.println("first screen: " + launcherClass.getName() + " (" + activity.getTitle() + ")");
        print(activity.findViewById(android.R.id.content), "  ");
    }

    private static void print(View view, String indent) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException ignored) {
                // a view id made in code
            }
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // Text takes precedence, and the hint is printed only for an empty field that has one.
            if (textView.getText().length() > 0) {
                line.append(" \"").append(textView.getText()).append('"');
            } else if (textView.getHint() != null) {
                line.append(" hint \"").append(textView.getHint()).append('"');
            }
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level adds two spaces, so indentation in the output shows nesting depth.
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
