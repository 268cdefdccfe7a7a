/*
 * Dialog listener that either completes inventory editing or runs a generic dialog action,
 * depending on the constructor used. For the inventory update screen it asks the screen's
 * inventory editor to finish editing and hands it a MultiStepResultCallback carrying a fixed
 * message string. For an IDialogAction it runs the action if there is one and then dismisses the
 * dialog.
 */
package com.galvoria.client.ui.activities;

import android.content.DialogInterface;

import com.galvoria.client.util.ui.dialogs.DialogUtil;
import com.galvoria.client.util.ui.dialogs.IDialogAction;

public final class InventoryDoneClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public InventoryDoneClickListener(UpdateInventoryActivity updateInventoryActivity) {
        this.kind = 0;
        this.target = updateInventoryActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0:
                UpdateInventoryActivity updateInventoryActivity = (UpdateInventoryActivity) this.target;
                // Unlike the action branch, nothing here calls DialogUtil.dismiss on the dialog.
                updateInventoryActivity.inventoryEditor.onDoneEditing(updateInventoryActivity, new MultiStepResultCallback(updateInventoryActivity, "finish inventory editing with dialog, result="));
                return;
            default:
                IDialogAction iDialogAction = (IDialogAction) this.target;
                if (iDialogAction != null) {
                    iDialogAction.onClick();
                }
                DialogUtil.dismiss(dialogInterface);
                return;
        }
    }

    public InventoryDoneClickListener(IDialogAction iDialogAction) {
        this.kind = 1;
        this.target = iDialogAction;
    }
}
