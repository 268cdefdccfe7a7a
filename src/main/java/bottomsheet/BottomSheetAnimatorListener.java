package bottomsheet;

import android.animation.ValueAnimator;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.shape.MaterialShapeDrawable;

/**
 * Applies the animated value as the interpolation of the bottom sheet's shape drawable,
 * if the behavior has one.
 */
public class BottomSheetAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
  /**
   * The behavior whose shape drawable is updated on each animation frame.
   */
  public final BottomSheetBehavior behavior;

  public BottomSheetAnimatorListener(BottomSheetBehavior behavior) {
    this.behavior = behavior;
  }

  @Override
  public void onAnimationUpdate(@NonNull ValueAnimator animation) {
    // The animator must produce Float values; any other value type throws ClassCastException here.
    float animatedValue = (float) animation.getAnimatedValue();
    MaterialShapeDrawable shapeDrawable = behavior.materialShapeDrawable;
    // When the behavior has no shape drawable there is nothing to interpolate, so the frame is
    // ignored.
    if (shapeDrawable != null) {
      shapeDrawable.setInterpolation(animatedValue);
    }
  }
}
