/*
 * Provides the execute step for three screens, chosen by a kind code set in the constructor:
 * expanding a card and showing its content, starting task cancellation, and finishing inventory
 * editing. The task-activity path wires the cancel view model's results to a ResultHandler before
 * showing the cancel fragment, so the result handling is in place before the user can act in that
 * fragment.
 */
package cardactions;

import com.galvoria.client.ui.Views.mandatoryActionCards.BaseCardView;
import com.galvoria.client.ui.activities.TaskActivity;
import com.galvoria.client.ui.activities.UpdateInventoryActivity;
import com.galvoria.client.ui.activities.MultiStepResultCallback;
import com.galvoria.client.ui.fragments.DismissTaskFragment;
import com.galvoria.client.ui.interfaces.OnShiftExecutable;

import evlaria.util.event.EventObserver;

public final class ShiftActionExecutor implements OnShiftExecutable {
    // 0: base card view, 1: task activity, 2: update inventory activity
    public final int kind;
    public final Object target;

    public ShiftActionExecutor(UpdateInventoryActivity updateInventoryActivity) {
        this.kind = 2;
        this.target = updateInventoryActivity;
    }

    public ShiftActionExecutor(BaseCardView baseCardView) {
        this.kind = 0;
        this.target = baseCardView;
    }

    public ShiftActionExecutor(TaskActivity taskActivity) {
        this.kind = 1;
        this.target = taskActivity;
    }

    @Override
    public final void execute() {
        switch (this.kind) {
            case 0: {
                BaseCardView baseCardView = (BaseCardView) this.target;
                baseCardView.setExpanded(true);
                baseCardView.showContentView();
                return;
            }
            case 1: {
                TaskActivity taskActivity = (TaskActivity) this.target;
                // prepareCancelTask runs first, before the view model is initialised with the
                // activity's current task.
                taskActivity.prepareCancelTask();
                // Observed with the activity as lifecycle owner, so results stop arriving once it
                // is destroyed; EventObserver passes each event to ResultHandler.
                taskActivity.cancelTaskViewModel.init(taskActivity.currentTask).observe(taskActivity, new EventObserver<>(new ResultHandler(taskActivity)));
                // The cancel fragment is added over the activity's content root with the tag
                // cancelTask, and the transaction goes on the back stack so pressing back can pop
                // it.
                taskActivity.getSupportFragmentManager().beginTransaction().addToBackStack(null).add(android.R.id.content, new DismissTaskFragment(), "cancelTask").addToBackStack("cancel_fragment").commit();
                return;
            }
            case 2: {
                UpdateInventoryActivity updateInventoryActivity = (UpdateInventoryActivity) this.target;
                // The editor receives the activity and a callback bound to the same activity
                // together with a log message prefix.
                updateInventoryActivity.inventoryEditor.onDoneEditing(updateInventoryActivity, new MultiStepResultCallback(updateInventoryActivity, "finish inventory editing on user click done, result="));
                return;
            }
        }
    }
}
