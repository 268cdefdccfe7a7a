package com.galvoria.client.ui.form

import evlaria.actions.ActionData
import evlaria.models.configuration.TaskActionItem

/**
 * What a form screen is opened for: a waypoint's action, or a driver action of the shift.
 */
class FormArguments(
    val taskActionData: ActionData? = null,
    val driverActionItem: TaskActionItem? = null
)
