// Stand-in for Material Components' BottomSheetBehavior: a sheet resting at its peek height, above the bottom
// gesture inset, at the bottom of its CoordinatorLayout.
package com.google.android.material.bottomsheet;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.R;
import com.google.android.material.shape.MaterialShapeDrawable;

import java.lang.ref.WeakReference;

public class BottomSheetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    /** The sheet's shape; its corners follow the interpolation while the sheet moves. */
    @Nullable
    public MaterialShapeDrawable materialShapeDrawable;
    /** The bottom mandatory system gesture inset, kept clear below the peek height. */
    public int gestureInsetBottom;

    private int peekHeight;
    private int parentHeight;
    private int collapsedOffset;
    @Nullable
    private WeakReference<V> viewRef;

    public BottomSheetBehavior() {}

    public BottomSheetBehavior(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BottomSheetBehavior_Layout);
        peekHeight = a.getDimensionPixelSize(R.styleable.BottomSheetBehavior_Layout_behavior_peekHeight, 0);
        a.recycle();
    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull V child, int layoutDirection) {
        parent.onLayoutChild(child, layoutDirection);
        parentHeight = parent.getHeight();
        viewRef = new WeakReference<>(child);
        calculateCollapsedOffset();
        ViewCompat.offsetTopAndBottom(child, collapsedOffset - child.getTop());
        return true;
    }

    /** Updates the peek height: the sheet is laid out again at its new collapsed offset. */
    public final void updatePeekHeight(boolean animate) {
        if (viewRef != null) {
            calculateCollapsedOffset();
            V view = viewRef.get();
            if (view != null) {
                view.requestLayout();
            }
        }
    }

    private void calculateCollapsedOffset() {
        collapsedOffset = Math.max(0, parentHeight - (peekHeight + gestureInsetBottom));
    }
}
