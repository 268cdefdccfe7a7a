/*
 * Dialog listener for leaving inventory editing, built around either the inventory update screen
 * or an IDialogAction, with kind recording which one. In the activity case, a call with a real
 * dialog invokes the activity's dismiss, while a call with a null dialog falls back to the
 * activity's default back handling. In the action case the action runs and the dialog closes.
 */
package com.galvoria.client.ui.activities;

import android.content.DialogInterface;

import com.galvoria.client.util.ui.dialogs.DialogUtil;
import com.galvoria.client.util.ui.dialogs.IDialogAction;

public final class InventoryDismissClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public InventoryDismissClickListener(UpdateInventoryActivity updateInventoryActivity) {
        this.kind = 0;
        this.target = updateInventoryActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0:
                UpdateInventoryActivity updateInventoryActivity = (UpdateInventoryActivity) this.target;
                // A null dialogInterface selects doSuperOnBackPressed, so this branch also works
                // when no dialog is involved.
                if (dialogInterface != null) {
                    updateInventoryActivity.dismiss();
                    return;
                } else {
                    updateInventoryActivity.doSuperOnBackPressed();
                    return;
                }
            default:
                IDialogAction iDialogAction = (IDialogAction) this.target;
                // A null action is tolerated, and DialogUtil.dismiss still runs.
                if (iDialogAction != null) {
                    iDialogAction.onClick();
                }
                DialogUtil.dismiss(dialogInterface);
                return;
        }
    }

    public InventoryDismissClickListener(IDialogAction iDialogAction) {
        this.kind = 1;
        this.target = iDialogAction;
    }
}
