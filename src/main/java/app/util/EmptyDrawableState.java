/*
 * Constant state that reports no changing configurations, and whose newDrawable returns the shared
 * EmptyDrawable instance instead of a new one.
 */
package app.util;

import android.graphics.drawable.Drawable;

public final class EmptyDrawableState extends Drawable.ConstantState {

  public EmptyDrawableState(EmptyStateToken token) {}

  @Override public final int getChangingConfigurations() { return 0; }

  @Override public final Drawable newDrawable() { return EmptyDrawable.INSTANCE; }
}
