package evlaria.models.configuration

import evlaria.models.enums.ActionRule
import java.io.Serializable

/**
 * One action a waypoint asks the driver for (photo, note, form ...), and the rule of when it is
 * allowed.
 */
data class TaskActionItem(
    val id: Long,
    val taskAction: TaskAction,
    val rule: ActionRule,
    val title: String,
) : Serializable
