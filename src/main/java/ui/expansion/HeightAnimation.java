/*
 * An Animation that drives the content view's layout height from zero towards a fixed target in
 * step with interpolated time, requesting a new layout each frame.
 */
package ui.expansion;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.galvoria.client.ui.animations.ExpendableAnimation;

public class HeightAnimation extends Animation {
    public final int targetHeight;
    public final ExpendableAnimation animation;

    public HeightAnimation(ExpendableAnimation animation, int targetHeight) {
        this.animation = animation;
        this.targetHeight = targetHeight;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        // Grows the view towards its measured height and lets it wrap its content once finished.
        int newHeight = interpolatedTime == 1
                ? ViewGroup.LayoutParams.WRAP_CONTENT
                : (int) (this.targetHeight * interpolatedTime);
        // For a target of 400 at time 0.25, the height is 100 px. At exactly 1 the height becomes
        // wrap content rather than 400.
        animation.contentView.getLayoutParams().height = newHeight;
        animation.contentView.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        // Reporting a bounds change lets the framework treat this as a resize and lay the view out
        // on every frame.
        return true;
    }
}
