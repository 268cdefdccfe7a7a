/*
 * Shows a row of five text stars. onStarClicked turns a clicked star into a rating from one to
 * five, redraws every star from it and passes it on when a listener is set.
 */
package com.galvoria.client.ui.Views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.click.ActionClickListener;

/** Five stars; a click on one selects that many. */
public class FiveStarsSelectView extends LinearLayout {

    public interface OnRatingSelectedListener {
        void onRatingSelected(int stars);
    }

    public int rating;
    @Nullable
    public OnRatingSelectedListener listener;

    public FiveStarsSelectView(@NonNull Context context) {
        super(context);
        for (int i = 0; i < 5; i++) {
            TextView star = new TextView(context);
            star.setTextSize(32);
            star.setOnClickListener(new ActionClickListener(this));
            addView(star);
        }
        // rating starts at 0, so every star is first drawn unselected.
        showRating();
    }

    /** The clicked star and those before it are selected. */
    public static void onStarClicked(@NonNull FiveStarsSelectView view, @NonNull View star) {
        // indexOfChild is zero-based: the third star, at index 2, gives rating 3. A view that is
        // not a child gives -1, so the rating becomes 0.
        view.rating = view.indexOfChild(star) + 1;
        view.showRating();
        if (view.listener != null) {
            view.listener.onRatingSelected(view.rating);
        }
    }

    public void showRating() {
        // Each child is cast to TextView. With rating 3, children 0 to 2 get the first glyph and
        // children 3 and 4 get the second.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setText(i < rating ? "\u2605" : "\u2606");
        }
    }
}
