/*
 * Refreshes the waypoint fragment whenever a broadcast it is registered for arrives; the intent's
 * action and extras are not inspected.
 */
package app.ui.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galvoria.client.ui.fragments.WayPointFragment;

public class WayPointRefreshReceiver extends BroadcastReceiver {
	public final WayPointFragment fragment;

	public WayPointRefreshReceiver(WayPointFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	fragment.refresh();
	}
}
