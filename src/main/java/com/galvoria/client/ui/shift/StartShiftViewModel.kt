package com.galvoria.client.ui.shift

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.galvoria.client.controllers.BringgApp
import evlaria.models.enums.DriverActionRule
import evlaria.shift.StartShiftCallback
import evlaria.util.event.Event

/**
 * Starts the shift once the merchant's actions before it were shown, else posts their rule on [actionsBeforeStart];
 * a refusal for the shift on another device posts true on [anotherDevice], giving up false.
 */
class StartShiftViewModel : ViewModel(), StartShiftCallback {

    val anotherDevice = MutableLiveData<Event<Boolean>>()
    val actionsBeforeStart = MutableLiveData<Event<DriverActionRule>>()

    fun startShift(context: Context, override: Boolean) =
        (context.applicationContext as BringgApp).sdkClientInstance.startShiftAndWaitForApproval(override, this)

    fun startShiftFromAnotherDevice(context: Context) = startShift(context, true)

    fun onCanceled() {
        anotherDevice.value = Event(false)
    }

    override fun onShiftStarted() {}

    override fun onShiftStartFailed(responseCode: Int) {
        if (responseCode == RC_SHIFT_ALREADY_ON) anotherDevice.postValue(Event(true))
    }

    override fun onShiftStartFailedWithOptionToForceNewShift(pretending: Boolean, responseCode: Int) {
        if (responseCode == 8) actionsBeforeStart.postValue(Event(DriverActionRule.BEFORE_START_SHIFT))
    }

    companion object {
        const val RC_SHIFT_ALREADY_ON = 1
    }
}
