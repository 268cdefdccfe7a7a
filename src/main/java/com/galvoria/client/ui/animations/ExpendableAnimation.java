/*
 * Shows or hides a content view when its header is clicked, with an animated collapse. The
 * constructor sets the starting visibility from expanded and hands itself to an
 * ExpandClickListener on the header. collapse shrinks the content view's layout height frame by
 * frame and hides the view on the last frame.
 */
package com.galvoria.client.ui.animations;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ui.expansion.ExpandClickListener;
import ui.expansion.HeightAnimation;

/**
 * Expands and collapses a content view when its header is clicked.
 */
public class ExpendableAnimation {

    @NonNull
    public final View contentView;
    public boolean expanded;
    @Nullable
    public HeightAnimation expandAnimation;
    @Nullable
    public Animation.AnimationListener animationListener;

    public ExpendableAnimation(@NonNull View headerView, @NonNull View contentView, boolean expanded,
                               @Nullable Animation.AnimationListener animationListener) {
        this.contentView = contentView;
        this.expanded = expanded;
        this.animationListener = animationListener;
        contentView.setVisibility(expanded ? View.VISIBLE : View.GONE);
        headerView.setOnClickListener(new ExpandClickListener(this));
    }

    /**
     * Shrinks the content view from its height to nothing, then hides it; 4 ms per dp of height.
     */
    public void collapse(float density) {
        final int initialHeight = contentView.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    contentView.setVisibility(View.GONE);
                } else {
                    // The height falls linearly from the measured height: with 300 px, at
                    // interpolated time 0.5 it is 300 − 150 = 150. On the last frame the view is
                    // hidden instead of having its height set.
                    contentView.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    contentView.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setAnimationListener(animationListener);
        // The duration is 4 ms per dp: 300 px at density 2 is 150 dp, which gives 600 ms. The int
        // cast drops fractions, and a density of 0 or less gives 0 ms.
        animation.setDuration(density > 0 ? (int) (initialHeight / density) * 4 : 0);
        contentView.startAnimation(animation);
    }
}
