/*
 * Drawable constant state that carries two integer flag fields, which it copies from an earlier
 * state when one is given. newDrawable builds a zaf from this state.
 */
package app.util;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.google.android.gms.internal.base.zaf;

public final class DrawableState extends Drawable.ConstantState {

  public int changingConfigurations;
  public int configFlags;

  public DrawableState(@Nullable DrawableState state) {
    // A null state leaves both fields at zero.
    if (state != null) {
      this.changingConfigurations = state.changingConfigurations;
      this.configFlags = state.configFlags;
    }
  }

  @Override public final int getChangingConfigurations() { return changingConfigurations; }

  @Override public final Drawable newDrawable() { return new zaf(this); }
}
