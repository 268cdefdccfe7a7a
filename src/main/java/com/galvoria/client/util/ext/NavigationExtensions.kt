package com.galvoria.client.util.ext

import androidx.annotation.IdRes
import androidx.navigation.NavController

/**
 * Navigates by the action only when the current destination has it, so a second tap during the
 * transition does not throw.
 */
fun NavController.navigateSafe(@IdRes actionId: Int) {
    if (currentDestination?.getAction(actionId) != null) {
        navigate(actionId)
    }
}
