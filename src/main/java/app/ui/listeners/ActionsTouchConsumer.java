package app.ui.listeners;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that consumes every touch event.
 */
public final class ActionsTouchConsumer implements View.OnTouchListener {
	/**
	 * It holds no state, so one instance is shared. Returning true keeps the view's own touch
	 * handling from running.
	 */
	public static final ActionsTouchConsumer INSTANCE = new ActionsTouchConsumer();

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
