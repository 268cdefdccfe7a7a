/*
 * Builds a speech-bubble drawable from two map-utility resource drawables. The mask shape is
 * painted in backgroundColor and the shadow is drawn above it. Bounds set on this drawable go to
 * both layers, so they stay aligned.
 */
package ui.bubble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.google.maps.android.R;

/**
 * Draws a bubble mask filled with a color, with a shadow drawn on top.
 */
public class BubbleDrawable extends Drawable {

  public final Drawable maskDrawable;
  public final Drawable shadowDrawable;
  public int backgroundColor = Color.WHITE;

  public BubbleDrawable(Context context) {
    super();

    maskDrawable = ContextCompat.getDrawable(context, R.drawable.amu_bubble_mask);
    shadowDrawable = ContextCompat.getDrawable(context, R.drawable.amu_bubble_shadow);
  }

  @Override
  public void draw(Canvas canvas) {
    maskDrawable.draw(canvas);
    // SRC_IN keeps the canvas alpha and replaces its colour, so pixels the mask painted take
    // backgroundColor, while transparent pixels stay transparent.
    canvas.drawColor(backgroundColor, PorterDuff.Mode.SRC_IN);
    shadowDrawable.draw(canvas);
  }

  @Override
  public boolean getPadding(Rect padding) {
    // Padding comes from the mask alone, so content insets follow the bubble shape.
    return maskDrawable.getPadding(padding);
  }

  @Override
  public void setAlpha(int alpha) {
    // Alpha and colour filters are not supported, so callers must not set them on this drawable.
    throw new UnsupportedOperationException();
  }

  @Override
  public void setBounds(int left, int top, int right, int bottom) {
    // Both layers get identical bounds, which draw relies on to place the shadow over the coloured
    // mask.
    maskDrawable.setBounds(left, top, right, bottom);
    shadowDrawable.setBounds(left, top, right, bottom);
  }

  @Override
  public void setColorFilter(ColorFilter cf) {
    throw new UnsupportedOperationException();
  }

  @Override
  public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }

  @Override
  public void setBounds(Rect bounds) {
    maskDrawable.setBounds(bounds);
    shadowDrawable.setBounds(bounds);
  }
}
