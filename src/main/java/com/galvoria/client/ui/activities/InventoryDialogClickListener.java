/*
 * Dialog button listener with two behaviours chosen by the constructor. For the inventory update
 * screen it finishes the activity. For an IDialogAction it runs that action, if one is present,
 * and then dismisses the dialog. The kind field, 0 or 1, records which constructor ran and how
 * target is cast.
 */
package com.galvoria.client.ui.activities;

import android.content.DialogInterface;

import com.galvoria.client.util.ui.dialogs.DialogUtil;
import com.galvoria.client.util.ui.dialogs.IDialogAction;

public final class InventoryDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public InventoryDialogClickListener(UpdateInventoryActivity updateInventoryActivity) {
        this.kind = 0;
        this.target = updateInventoryActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0:
                UpdateInventoryActivity activity = (UpdateInventoryActivity) this.target;
                activity.finish();
                return;
            default:
                IDialogAction iDialogAction = (IDialogAction) this.target;
                // A null action is allowed, and the dialog is still dismissed below.
                if (iDialogAction != null) {
                    iDialogAction.onClick();
                }
                DialogUtil.dismiss(dialogInterface);
                return;
        }
    }

    public InventoryDialogClickListener(IDialogAction iDialogAction) {
        this.kind = 1;
        this.target = iDialogAction;
    }
}
