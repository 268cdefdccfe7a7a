/*
 * Appends each touch the pad draws with to a text list of rounded points, and empties the list
 * when the pad is cleared.
 */
package com.galvoria.client.ui.actions.views;

import android.content.Context;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import java.util.Locale;

/** A signature pad that also records the points the finger touched, in order. */
public class SignatureViewWithTouchPointsDetection extends SignatureView {
    public final StringBuilder touchPoints = new StringBuilder();

    public SignatureViewWithTouchPointsDetection(@NonNull Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        // Only DOWN, MOVE and UP, the events the pad consumes, are recorded; for example (12.6,
        // 40.2) then (13.1, 41.0) give "13,40;13,41".
        if (handled) {
            touchPoints.append(touchPoints.length() == 0 ? "" : ";")
                    .append(String.format(Locale.US, "%.0f,%.0f", event.getX(), event.getY()));
        }
        return handled;
    }

    /** The touched points as "x,y;x,y;...". */
    @NonNull
    public String getFormattedTouchPoints() {
        return touchPoints.toString();
    }

    @Override
    public void clear() {
        super.clear();
        // Clearing also empties the points, so they stay in step with the new, empty path.
        touchPoints.setLength(0);
    }
}
