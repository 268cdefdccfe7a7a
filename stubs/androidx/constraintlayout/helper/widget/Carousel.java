// Stand-in for ConstraintLayout's Carousel: the fields its settle transition reads. The served Carousel is left
// out of the build (build/android.sh).
package androidx.constraintlayout.helper.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.motion.widget.MotionHelper;
import androidx.constraintlayout.motion.widget.MotionLayout;

public class Carousel extends MotionHelper {
    public MotionLayout motionLayout;
    public int animateTargetDelay = 200;
    public int targetIndex;
    public int index;
    public int previousState = -1;
    public int nextState = -1;

    public Carousel(Context context) {
        super(context);
    }

    public Carousel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Carousel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
