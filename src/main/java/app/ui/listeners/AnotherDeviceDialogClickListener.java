package app.ui.listeners;

import android.view.View;

import com.galvoria.client.ui.fragments.AnotherDeviceDialog;
import com.galvoria.client.ui.shift.StartShiftViewModel;

/**
 * Click listener for {@link AnotherDeviceDialog}; {@code kind} 0 starts the shift
 * from another device, any other value cancels. Both dismiss the dialog.
 */
public final class AnotherDeviceDialogClickListener implements View.OnClickListener {
	public final int kind;
	public final AnotherDeviceDialog dialog;
	public final StartShiftViewModel viewModel;

	/**
	 * The caller chooses kind: 0 starts the shift from another device, and any other value
	 * cancels.
	 */
	public AnotherDeviceDialogClickListener(AnotherDeviceDialog dialog, StartShiftViewModel viewModel, int kind) {
		this.kind = kind;
		this.dialog = dialog;
		this.viewModel = viewModel;
	}

	@Override
	public void onClick(View v) {
		switch (kind) {
			case 0: {
			// In both branches the view model is told first and the dialog is dismissed
			// afterwards.
			viewModel.startShiftFromAnotherDevice(v.getContext());
			dialog.dismiss();
				break;
			}
			default: {
			viewModel.onCanceled();
			dialog.dismiss();
				break;
			}
		}
	}
}
