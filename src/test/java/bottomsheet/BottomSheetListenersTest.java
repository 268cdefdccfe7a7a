package bottomsheet;

import static org.junit.Assert.assertEquals;

import android.animation.ValueAnimator;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;
import org.robolectric.RuntimeEnvironment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.shape.MaterialShapeDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Material bottom sheet: corner interpolation while moving, and the bottom gesture inset. */
@RunWith(RobolectricTestRunner.class)
public class BottomSheetListenersTest {
    @Test
    public void animatedValueBecomesTheShapeInterpolation() {
        BottomSheetBehavior<View> behavior = new BottomSheetBehavior<>();
        behavior.j = new MaterialShapeDrawable();
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setInterpolator(null);
        animator.setCurrentFraction(0.25f);
        new BottomSheetAnimatorListener(behavior).onAnimationUpdate(animator);
        assertEquals(0.25f, behavior.j.getInterpolation(), 0.001f);
    }

    @Test
    public void gestureInsetLiftsTheCollapsedSheet() {
        BottomSheetBehavior<View> behavior = new BottomSheetBehavior<>();
        WindowInsetsCompat insets = new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.mandatorySystemGestures(), Insets.of(0, 0, 0, 48)).build();
        new BottomSheetInsetsListener(behavior).onApplyWindowInsets(new View(RuntimeEnvironment.getApplication()), insets, null);
        assertEquals(48, behavior.k);
    }
}
