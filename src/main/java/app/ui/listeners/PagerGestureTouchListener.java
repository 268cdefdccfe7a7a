/*
 * Feeds touch events on the waypoint pager to the fragment's gesture detector, which is read on
 * each touch so a later assignment is picked up; when no detector is set, the event is left
 * unconsumed.
 */
package app.ui.listeners;

import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;

import com.galvoria.client.ui.fragments.WaypointPagerFragment;

public final class PagerGestureTouchListener implements View.OnTouchListener {
	public final WaypointPagerFragment fragment;

	public PagerGestureTouchListener(WaypointPagerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		GestureDetectorCompat gestureDetector = fragment.gestureDetector;
		return gestureDetector != null && gestureDetector.onTouchEvent(event);
	}
}
