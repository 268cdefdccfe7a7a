/*
 * Checks two BottomSheetBehavior listeners. The animator listener copies the animator's current
 * value into the shape drawable's interpolation, and the insets listener stores the bottom
 * mandatory gesture inset on the behavior.
 */
package bottomsheet;

import static org.junit.Assert.assertEquals;

import android.animation.*;
import android.view.*;

import androidx.core.graphics.*;
import androidx.core.view.*;
import org.robolectric.*;

import com.google.android.material.bottomsheet.*;
import com.google.android.material.shape.*;

import org.junit.*;
import org.junit.runner.*;

@RunWith(RobolectricTestRunner.class)
public class BottomSheetListenersTest {
    @Test
    public void animatedValueBecomesTheShapeInterpolation() {
        BottomSheetBehavior<View> behavior = new BottomSheetBehavior<>();
        behavior.materialShapeDrawable = new MaterialShapeDrawable();
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        // A null interpolator makes the animator linear, so fraction 0.25 on the 0 to 1 range
        // gives an animated value of 0.25.
        animator.setInterpolator(null);
        animator.setCurrentFraction(0.25f);
        new BottomSheetAnimatorListener(behavior).onAnimationUpdate(animator);
        assertEquals(0.25f, behavior.materialShapeDrawable.getInterpolation(), 0.001f);
    }

    @Test
    public void gestureInsetLiftsTheCollapsedSheet() {
        BottomSheetBehavior<View> behavior = new BottomSheetBehavior<>();
        WindowInsetsCompat insets = new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.mandatorySystemGestures(), Insets.of(0, 0, 0, 48)).build();
        new BottomSheetInsetsListener(behavior).onApplyWindowInsets(new View(RuntimeEnvironment.getApplication()), insets, null);
        assertEquals(48, behavior.gestureInsetBottom);
    }
}
