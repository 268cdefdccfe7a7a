/*
 * Lays out a title, a FiveStarsSelectView and two buttons vertically. It forwards the stars and
 * buttons to one RateAppViewListener: a star rating goes to onAppRated, and the buttons go to
 * onLaterClicked and onNoThanksClicked.
 */
package com.galvoria.client.ui.Views;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galvoria.client.R;

/** Asks the driver to rate the app: five stars, "later" and "no thanks". */
public class RateAppView extends LinearLayout {

    public interface RateAppViewListener {
        void onAppRated(int stars);

        void onLaterClicked();

        void onNoThanksClicked();
    }

    @Nullable
    public RateAppViewListener listener;
    public final FiveStarsSelectView stars;

    public RateAppView(@NonNull Context context) {
        super(context);
        setOrientation(VERTICAL);
        TextView title = new TextView(context);
        title.setText(R.string.rate_app_title);
        stars = new FiveStarsSelectView(context);
        // The lambdas read listener when they fire, so a listener set after construction is used
        // and a null one makes the event do nothing.
        stars.listener = rating -> {
            if (listener != null) {
                listener.onAppRated(rating);
            }
        };
        Button later = new Button(context);
        // Fixed ids make these buttons findable with findViewById.
        later.setId(R.id.rate_app_later);
        later.setText(R.string.rate_app_later);
        later.setOnClickListener(v -> {
            if (listener != null) {
                listener.onLaterClicked();
            }
        });
        Button noThanks = new Button(context);
        noThanks.setId(R.id.rate_app_no_thanks);
        noThanks.setText(R.string.rate_app_no_thanks);
        noThanks.setOnClickListener(v -> {
            if (listener != null) {
                listener.onNoThanksClicked();
            }
        });
        addView(title);
        // Wrap-content width overrides the vertical layout's default of full width, so the star
        // row is only as wide as its stars; the other children take the default.
        addView(stars, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(later);
        addView(noThanks);
    }

    public void setRateAppViewListener(@Nullable RateAppViewListener listener) {
        this.listener = listener;
    }
}
