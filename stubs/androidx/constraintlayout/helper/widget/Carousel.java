// Stand-in for ConstraintLayout's Carousel: the carousel's motion layout (i), the duration of its settle
// transition (v), the index it settles from (u) and to (h), and the states it settles into going forward (n)
// or back (o). The served Carousel is left out of the build (build/android.sh).
package androidx.constraintlayout.helper.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.motion.widget.MotionHelper;
import androidx.constraintlayout.motion.widget.MotionLayout;

public class Carousel extends MotionHelper {
    public MotionLayout i;
    public int v = 200;
    public int u;
    public int h;
    public int n = -1;
    public int o = -1;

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
