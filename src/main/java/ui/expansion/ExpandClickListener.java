/*
 * Toggles an expandable content view on each click. When expanded, it asks the shared animation
 * object to collapse. Otherwise it measures the full content height, shrinks the view to 1 pixel,
 * shows it, and starts a HeightAnimation that grows it. The expanded flag is flipped after either
 * path, so the next click takes the other branch.
 */
package ui.expansion;

import android.view.View;

import com.galvoria.client.ui.animations.ExpendableAnimation;

public class ExpandClickListener implements View.OnClickListener {
    public final ExpendableAnimation animation;

    public ExpandClickListener(ExpendableAnimation animation) {
        this.animation = animation;
    }

    @Override
    public void onClick(View v) {
        if (animation.expanded) {
            float density = animation.contentView.getContext().getResources().getDisplayMetrics().density;
            animation.collapse(density);
        } else {
            float density = animation.contentView.getContext().getResources().getDisplayMetrics().density;
            // Measured while still hidden at its parent's width, so the full content height is known as the target.
            int width = ((View) animation.contentView.getParent()).getWidth();
            animation.contentView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int targetHeight = animation.contentView.getMeasuredHeight();
            // Growth starts from 1 pixel so the view does not appear at full height for a frame
            // when it is made visible.
            animation.contentView.getLayoutParams().height = 1;
            animation.contentView.setVisibility(View.VISIBLE);
            // The HeightAnimation is created once and then reused, so it keeps the target height
            // measured on the first expansion.
            if (animation.expandAnimation == null) {
                animation.expandAnimation = new HeightAnimation(animation, targetHeight);
                animation.expandAnimation.setAnimationListener(animation.animationListener);
            }
            // The duration is 4 ms per dp of height. For example, 300 px at density 2 is 150 dp,
            // giving 600 ms. A density of zero gives no animation time.
            animation.expandAnimation.setDuration(density > 0 ? (int) (targetHeight / density) * 4 : 0);
            animation.contentView.startAnimation(animation.expandAnimation);
        }
        animation.expanded = !animation.expanded;
    }
}
