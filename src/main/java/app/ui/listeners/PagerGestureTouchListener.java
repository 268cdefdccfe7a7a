package app.ui.listeners;

import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;

import com.galvoria.client.ui.fragments.WaypointPagerFragment;

public final class PagerGestureTouchListener implements View.OnTouchListener {
	public final WaypointPagerFragment outer;

	public PagerGestureTouchListener(WaypointPagerFragment outer) {
		this.outer = outer;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		GestureDetectorCompat gestureDetector = outer.gestureDetector;
		// Until the fragment has a gesture detector, touches are reported as not consumed, so
		// normal view handling applies.
		return gestureDetector != null && gestureDetector.onTouchEvent(event);
	}
}
