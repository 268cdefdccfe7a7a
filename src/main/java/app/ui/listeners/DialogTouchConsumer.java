package app.ui.listeners;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that consumes every touch event.
 */
public final class DialogTouchConsumer implements View.OnTouchListener {
	/**
	 * It has no state, so a single instance serves every view that uses it.
	 */
	public static final DialogTouchConsumer INSTANCE = new DialogTouchConsumer();

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Consume every touch
		return true;
	}
}
