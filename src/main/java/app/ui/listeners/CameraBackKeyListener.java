/*
 * Handles key presses on the form camera screen: a back press returns true, consuming it, only
 * when the camera control view reports it cannot go back; every other key returns false.
 */
package app.ui.listeners;

import android.view.KeyEvent;
import android.view.View;

import com.galvoria.client.ui.fragments.FormCameraFragment;

import org.jetbrains.annotations.Nullable;

public final class CameraBackKeyListener implements View.OnKeyListener {
	public final FormCameraFragment fragment;

	public CameraBackKeyListener(FormCameraFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onKey(@Nullable View view, int keyCode, @Nullable KeyEvent keyEvent) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return !fragment.getBinding().cameraControlView.canGoBack();
		}

		return false;
	}
}
