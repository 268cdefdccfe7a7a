/*
 * Draws a finger path on the view. Touches extend one Path, onDraw strokes it in black, getBitmap
 * renders it on white at the view's size, and clear empties it.
 */
package com.galvoria.client.ui.actions.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** A pad the customer signs on with a finger. */
public class SignatureView extends View {
    public final Path path = new Path();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public boolean signed;

    public SignatureView(@NonNull Context context) {
        super(context);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getActionMasked drops the pointer index, so extra-finger down and up events fall to the
        // default case and are not consumed.
        switch (event.getActionMasked()) {
            // Returning true on ACTION_DOWN is what keeps the MOVE and UP events of that gesture
            // coming to this view.
            case MotionEvent.ACTION_DOWN:
                // Each touch-down starts a new stroke, with no line joining it to the previous
                // one.
                path.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                path.lineTo(event.getX(), event.getY());
                // signed becomes true on the first move or lift, so even a tap (down, then up at
                // the same point) counts as a signature.
                signed = true;
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    public boolean hasSignature() {
        return signed;
    }

    /** The signature drawn on white, or null when the pad has no size yet. */
    @Nullable
    public Bitmap getBitmap() {
        // Before layout the size is 0, and no bitmap is made.
        if (getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(path, paint);
        return bitmap;
    }

    public void clear() {
        path.reset();
        signed = false;
        invalidate();
    }
}
