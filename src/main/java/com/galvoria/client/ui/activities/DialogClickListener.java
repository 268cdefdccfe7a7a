/*
 * Backs dialog buttons in two cases, chosen by the constructor. Type 0 calls
 * Utils.startGooglePlayActivity with the package name com.galvoria.client and then finishes
 * TaskListActivity without dismissing the dialog itself. Type 1 runs an optional IDialogAction and
 * then dismisses the dialog.
 */
package com.galvoria.client.ui.activities;

import android.content.DialogInterface;

import com.galvoria.client.util.Utils;
import com.galvoria.client.util.ui.dialogs.DialogUtil;
import com.galvoria.client.util.ui.dialogs.IDialogAction;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public final Object target;

    public DialogClickListener(TaskListActivity target) {
        this.type = 0;
        this.target = target;
    }

    public DialogClickListener(IDialogAction target) {
        this.type = 1;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (type) {
            case 0:
                TaskListActivity activity = (TaskListActivity) target;
                Utils.startGooglePlayActivity(activity, "com.galvoria.client");
                activity.finish();
                return;
            default:
                IDialogAction action = (IDialogAction) target;
                // A null action is allowed; the dialog is still dismissed either way.
                if (action != null) {
                    action.onClick();
                }
                DialogUtil.dismiss(dialog);
        }
    }
}
