/*
 * Provides one shared drawable that paints nothing and reports itself fully transparent.
 */
package app.util;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A drawable that draws nothing; all its users share INSTANCE and its one constant state.
 */
public final class EmptyDrawable extends Drawable {
  public static final EmptyDrawable INSTANCE = new EmptyDrawable();
  private static final EmptyDrawableState STATE = new EmptyDrawableState(null);

  @Override public void draw(@NonNull Canvas canvas) {}

  /**
   * Alpha and color filter are ignored because nothing is ever drawn for them to affect.
   */
  @Override public void setAlpha(int alpha) {}

  @Override public void setColorFilter(@Nullable ColorFilter colorFilter) {}

  @Override public int getOpacity() { return PixelFormat.TRANSPARENT; }

  /**
   * Returns the one static state on every call rather than a new one.
   */
  @Override public ConstantState getConstantState() { return STATE; }
}
