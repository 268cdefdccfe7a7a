package bottomsheet;

import android.view.View;

import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.internal.ViewUtils;

/**
 * Stores the bottom mandatory system gesture inset on the bottom sheet behavior and
 * lets the behavior update without animation. The insets are returned unchanged.
 */
public class BottomSheetInsetsListener implements ViewUtils.OnApplyWindowInsetsListener {
  public final BottomSheetBehavior behavior;

  public BottomSheetInsetsListener(BottomSheetBehavior behavior) {
    this.behavior = behavior;
  }

  @Override
  public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets, ViewUtils.RelativePadding initialPadding) {
    // Only the bottom edge of the mandatory system gesture insets is kept; other edges and inset
    // types are ignored.
    behavior.gestureInsetBottom = insets.getMandatorySystemGestureInsets().bottom;
    behavior.updatePeekHeight(false);
    // Returned unmodified, so this listener consumes none of the insets.
    return insets;
  }
}
